/*
 * Single-method interface turning an RxJava Observable of one element type into an
 * ObservableSource of another.
 */
package unnamed;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

@FunctionalInterface
public interface ObservableTransformer2<Upstream, Downstream> {
    @NonNull
    ObservableSource<Downstream> apply(@NonNull Observable<Upstream> upstream);
}

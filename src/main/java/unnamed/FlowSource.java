/*
 * Supplies an RxJava Flowable of T, which may be null, for callers to subscribe to.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import org.jetbrains.annotations.Nullable;

public interface FlowSource<T> {
    @Nullable
    Flowable<T> getFlow();
}

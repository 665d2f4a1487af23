/*
 * Supplies an RxJava SingleSource of T; the result is declared non-null.
 */
package unnamed;

import io.reactivex.rxjava3.core.SingleSource;
import org.jetbrains.annotations.NotNull;

public interface SourceProvider2<T> {
    @NotNull
    SingleSource<T> source();
}

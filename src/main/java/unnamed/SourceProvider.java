/*
 * Supplies an RxJava SingleSource of T, and the result may be null.
 */
package unnamed;

import io.reactivex.rxjava3.core.SingleSource;
import org.jetbrains.annotations.Nullable;

public interface SourceProvider<T> {
    @Nullable
    SingleSource<T> source();
}

/*
 * A single-method transform from a ParallelFlowable to a result, where both the input and the
 * result may be null.
 */
package unnamed;

import io.reactivex.rxjava3.parallel.ParallelFlowable;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface ScopedFunction<T, R> {
    @Nullable
    R transform(@Nullable ParallelFlowable<T> parallelFlowable);
}

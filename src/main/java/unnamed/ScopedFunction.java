package unnamed;

import io.reactivex.rxjava3.parallel.ParallelFlowable;

/**
 * Turns a ParallelFlowable into some other value; the input and the result may both be null.
 */
@FunctionalInterface
public interface ScopedFunction<T, R> {
    @Nullable2
    R transform(@Nullable2 ParallelFlowable<T> parallelFlowable);
}

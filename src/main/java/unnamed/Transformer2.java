/*
 * Functional interface that converts an RxJava Flowable of T into an R.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface Transformer2<T, R> {
    R transform(@NotNull Flowable<T> flowable);
}

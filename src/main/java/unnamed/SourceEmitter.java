/*
 * Functional interface that pushes values into an Emitter2 on subscription and may throw any
 * Throwable.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface SourceEmitter<T> {
    void subscribe(@NotNull Emitter2<T> emitter) throws Throwable;
}

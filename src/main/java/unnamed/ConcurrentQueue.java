/*
 * A SimpleQueue whose poll declares no checked exception and may return null.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

public interface ConcurrentQueue<T> extends io.reactivex.rxjava3.operators.SimpleQueue<T> {
    @Override
    @Nullable
    T poll();
}

/*
 * Exposes the kotlinx coroutines Dispatchers.IO through a single static accessor.
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class IoDispatcherKt {
    @NonNull2
    public static final CoroutineDispatcher getIoDispatcher() {
        return Dispatchers.getIO();
    }
}

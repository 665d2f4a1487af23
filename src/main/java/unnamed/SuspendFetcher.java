/*
 * Suspending fetch of a ProcessResult, seen from Java with an explicit Continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import org.jetbrains.annotations.Nullable;

public interface SuspendFetcher {
    @Nullable
    Object fetch(@NonNull2 Continuation<? super ProcessResult> continuation);
}

/*
 * A single suspending action seen from Java: execute takes the Continuation that receives Unit
 * when the work completes, and returns Object.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import org.jetbrains.annotations.Nullable;

public interface SuspendTask {
    @Nullable
    Object execute(@NonNull2 Continuation<? super Unit> object);
}

package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface SuspendTask {
    /**
     * Suspending call, so it may return the coroutine-suspended marker instead of Unit.
     */
    @Nullable3
    Object execute(@NonNull2 Continuation<? super Unit> object);
}

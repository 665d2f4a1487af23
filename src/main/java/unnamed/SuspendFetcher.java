package unnamed;

import kotlin.coroutines.Continuation;

public interface SuspendFetcher {
    @Nullable3
    Object fetch(@NonNull2 Continuation<? super ProcessResult> continuation);
}

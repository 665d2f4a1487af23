/*
 * Tests a value in a coroutine. The continuation receives the Boolean result, or the method
 * returns it directly when it does not suspend.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import org.jetbrains.annotations.Nullable;

public interface SuspendPredicate<T> {
    @Nullable
    Object matches(@NonNull2 T t, @NonNull2 Continuation<? super Boolean> continuation);
}

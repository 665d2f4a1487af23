/*
 * Declares a Kotlin suspend seek to an item position plus offset, with getters for the current,
 * possibly null, position and the offset.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import org.jetbrains.annotations.Nullable;

public
interface AutoScrollSpec {
    @Nullable
    Object seek(@NonNull2 ItemPosition itemPosition,
                long offset,
                @NonNull2 Continuation<? super Unit> continuation);

    @Nullable
    ItemPosition getPosition();

    long getOffset_F1C5BW0();
}

package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public
interface AutoScrollSpec {
    /**
     * A Kotlin suspend function seen from Java. It may suspend and finish later through the
     * continuation.
     */
    @Nullable3
    Object seek(@NonNull2 ItemPosition itemPosition,
                long offset,
                @NonNull2 Continuation<? super Unit> continuation);

    @Nullable3
    ItemPosition getPosition();

    long getOffset_F1C5BW0();
}

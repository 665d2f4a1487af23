package unnamed;

import androidx.collection.IntFloatMap;
import androidx.collection.IntObjectMap;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Kotlin suspend functions seen from Java: each result arrives through the continuation or as the
 * returned Object.
 */
public interface FloatMapStore {
    @Nullable3
    Object loadAll(@NonNull2 Continuation<? super IntObjectMap<IntFloatMap>> continuation);

    @Nullable3
    Object loadEntry(int id, @NonNull2 Continuation<? super LevelSnapshot> continuation);

    @Nullable3
    Object saveAll(@NonNull2 IntObjectMap<IntFloatMap> map, @NonNull2 Continuation<? super Unit> continuation);

    @Nullable3
    Object saveEntry(@NonNull2 LevelSnapshot entry, @NonNull2 Continuation<? super Unit> continuation);
}

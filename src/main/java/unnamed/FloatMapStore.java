/*
 * Persists an id-keyed map of IntFloatMap tables in Kotlin suspend style. Whole-map load and save
 * work alongside single-entry load and save through LevelSnapshot. Each method returns the result
 * or the coroutine suspension marker as an Object.
 */
package unnamed;

import androidx.collection.IntFloatMap;
import androidx.collection.IntObjectMap;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.Nullable;

public interface FloatMapStore {
    @Nullable
    Object loadAll(@NonNull2 Continuation<? super IntObjectMap<IntFloatMap>> continuation);

    /**
     * Loads a single entry by its int id rather than the whole map.
     */
    @Nullable
    Object loadEntry(int id, @NonNull2 Continuation<? super LevelSnapshot> continuation);

    @Nullable
    Object saveAll(@NonNull2 IntObjectMap<IntFloatMap> map, @NonNull2 Continuation<? super Unit> continuation);

    @Nullable
    Object saveEntry(@NonNull2 LevelSnapshot entry, @NonNull2 Continuation<? super Unit> continuation);
}

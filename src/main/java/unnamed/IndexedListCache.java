/*
 * Builds DragMigrator instances that restore a saved item order from the MMKV store returned by
 * EffectSettings. There are two storage layouts: a JSON list of ids under one key, and numbered
 * int slots with a size key. Both loaders match the fetched items against the saved ids and append
 * any unmatched items at the end. Each layout has its own remover for its keys, and all
 * DragMigrators are created with an empty string as the first argument.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

@StabilityInferred(parameters = 0)
public final class IndexedListCache {
    @NonNull2
    public static final IndexedListCache INSTANCE = new IndexedListCache();
    @NonNull2
    public static final MMKV store;

    static {
        // Every loader and remover in this class reads or writes this one store. It is fetched
        // once, when the class initializes.
        store = EffectSettings.INSTANCE.getMmkv();
    }

    @NonNull2
    public final <T> DragMigrator<T> createOrdered(@NonNull2 Function1<? super T, Integer> idOf) {
        // Pairs the JSON-list loader with a remover that deletes only the single key the list is
        // stored under.
        return new DragMigrator<T>(
                "",
                (key, list) -> loadOrdered(idOf, key, list),
                (key) -> removeKey(key));
    }

    /**
     * Reads a JSON list of ids stored under the key and orders the items by it.
     * Items whose id is not in the saved list are appended in their original order.
     */
    public static List loadOrdered(Function1 idOf, String key, List list) {
        String payload = store.getString(key, null);
        // With no saved payload the result is an empty list, not the input list, so nothing is
        // reordered or returned.
        if (payload == null || payload.length() == 0) {
            return CollectionsKt.emptyList();
        }
        List<Integer> ids;
        try {
            Gson gson = GsonHolder.INSTANCE.gson();
            TypeToken<?> listType = TypeToken.getParameterized(List.class, Integer.class);
            ids = (List<Integer>) gson.fromJson(payload, listType);
            if (ids == null) {
                ids = CollectionsKt.emptyList();
            }
        } catch (Exception e) {
            // JSON that cannot be parsed is treated like an empty saved list, so the method
            // returns an empty list instead of throwing.
            ids = CollectionsKt.emptyList();
        }
        if (ids.isEmpty()) {
            return CollectionsKt.emptyList();
        }
        List<Object> ordered = new ArrayList<>();
        List<Object> available = CollectionsKt.toMutableList(list);
        // Example: saved ids [3, 1] and items with ids 1, 2, 3 give [item3, item1] and then the
        // leftover item2. A saved id with no matching item is skipped.
        for (Number id : ids) {
            int intId = id.intValue();
            Object found = null;

            for (Object candidate : available) {
                if (((Number) idOf.invoke(candidate)).intValue() == intId) {
                    found = candidate;
                    break;
                }
            }

            if (found != null) {
                ordered.add(found);
                // Removing the match means a repeated saved id cannot pick the same item twice.
                available.remove(found);
            }
        }

        ordered.addAll(available);
        return ordered;
    }

    public static Unit removeKey(String key) {
        store.removeValueForKey(key);
        return Unit.INSTANCE;
    }

    @NonNull2
    public final <T> DragMigrator<T> create(
            @NonNull2 Function2<? super String, ? super List<? extends T>, ? extends List<? extends T>> keyedLoader,
            @NonNull2 Function1<? super String, Unit> onRemove
    ) {
        // Caller-supplied loader and remover, with no built-in storage layout.
        return new DragMigrator<>("", keyedLoader, onRemove);
    }

    public static <T> DragMigrator<T> create$default(
            IndexedListCache dc,
            Function2<? super String, ? super List<? extends T>, ? extends List<? extends T>> keyedLoader,
            Function1<? super String, Unit> onRemove,
            int mask,
            Object marker
    ) {
        // Bit 2 of the mask replaces the given onRemove with ignoreKey, which leaves the store
        // unchanged.
        if ((mask & 2) != 0) {
            onRemove = IndexedListCache::ignoreKey;
        }

        return dc.create(keyedLoader, onRemove);
    }

    /**
     * Restores an order saved as int slots under `key:0` .. `key:(size - 1)`, with the slot
     * count stored under `key:size`. Slots holding -1 are skipped.
     */
    @NonNull2
    public final <T> DragMigrator<T> createIndexed(
            @NonNull2 Function1<? super T, Integer> idOf,
            @NonNull2 Function1<? super Integer, Integer> idFor) {
        return new DragMigrator<>(
                "",
                (key, list) -> restoreOrder(idFor, idOf, key, list),
                (key) -> clearList(key)
        );
    }

    /**
     * Loader for the slot layout; idFor converts each stored int into the id compared against idOf
     * of each item.
     */
    public static List restoreOrder(Function1 idFor, Function1 idOf, String key, List list) {
        int size = store.getInt(key + ":size", 0);
        // A missing or non-positive slot count yields an empty list, not the input list.
        if (size <= 0) return CollectionsKt.emptyList();
        var ids = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            int persisted = store.getInt(key + ":" + i, -1);
            // Example: size 3 with slots 5, -1 and 7 produces ids idFor(5) and idFor(7). A slot
            // that was never written also reads as -1 and is skipped.
            if (persisted == -1) continue;
            ids.add(idFor.invoke(persisted));
        }
        if (ids.isEmpty()) return CollectionsKt.emptyList();
        // Restore persisted order by matching fetched items by id.
        var ordered = new ArrayList();
        var available = CollectionsKt.toMutableList(list);
        for (Object boxedId : ids) {
            // The values produced by idFor are cast to Number here, so idFor must return numbers.
            int id = ((Number) boxedId).intValue();
            Object match = null;
            for (Object item : available) {
                if (((Number) idOf.invoke(item)).intValue() == id) {
                    match = item;
                    break;
                }
            }
            if (match != null) {
                ordered.add(match);
                available.remove(match);
            }
        }
        // Items matched by no saved id keep their fetched order after the restored ones.
        ordered.addAll(available);
        return ordered;
    }

    public static Unit clearList(String key) {
        // The count has to be read before the size key is removed, because it decides which
        // numbered slot keys to delete.
        int size = store.getInt(key + ":size", 0);
        store.removeValueForKey(key + ":size");
        for (int i = 0; i < size; i++) {
            store.removeValueForKey(key + ":" + i);
        }
        // The hasMovement key is removed too, even though no loader here reads it.
        store.removeValueForKey(key + ":hasMovement");
        return Unit.INSTANCE;
    }

    public static final int $stable = 8;

    /**
     * A no-op remover that ignores the key and returns Unit.
     */
    public static Unit ignoreKey(String key) {
        return Unit.INSTANCE;
    }
}

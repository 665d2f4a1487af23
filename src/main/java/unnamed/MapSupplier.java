package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Concrete implementation of {@link ThrowingSupplier} that always returns new {@link Map}
 */
public enum MapSupplier implements ThrowingSupplier<Map<Object, Object>> {
    /**
     * Implementation object
     */
    INSTANCE;

    /**
     * Fetch implementation as typed supplier
     *
     * @param <K> key type
     * @param <V> value type
     * @return map supplier
     */
    @SuppressWarnings("unchecked")
    public static <K, V> ThrowingSupplier<Map<K, V>> typedInstance() {
        // The double cast changes only the static type. No map exists yet, and each get() builds a
        // new empty one.
        return (ThrowingSupplier<Map<K, V>>) (ThrowingSupplier<?>) INSTANCE;
    }

    @Override
    public Map<Object, Object> get() {
        // A new HashMap on every call, so callers never share one map.
        return new HashMap<>();
    }

    MapSupplier() {
        // empty
    }
}

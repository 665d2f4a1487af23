package unnamed;

/**
 * One value type's reads and writes on an MMKV store, by key; the observable delegates keep their
 * values here.
 */
public interface StateFlowBox<T> extends MmkvHolder {
    default boolean contains(@NonNull2 String key) {
        return getMmkv().containsKey(key);
    }

    void putValue(@NonNull2 String key, T value);

    T getValue(@NonNull2 String key, T defValue);
}

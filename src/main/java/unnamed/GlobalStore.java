/*
 * Gives static access to an ExpiringCache. Each operation has a form that takes an explicit cache
 * and a short form that uses getInstance. getInstance returns the cache set through setInstance,
 * or ExpiringCache's default instance when none is set. Keys may be stored with or without a time
 * passed on as an expiry, and values can be read with or without a fallback.
 */
package unnamed;

import androidx.annotation.NonNull;

public final class GlobalStore {
    /**
     * Null means the default instance is used, so setInstance(null) switches back to it.
     */
    public static ExpiringCache instance;

    public static void clear() {
        clearWith(getInstance());
    }

    public static void clearWith(@NonNull ExpiringCache cache) {
        cache.clear();
    }

    public static <T> T get(@NonNull String key) {
        return getWith(key, getInstance());
    }

    public static <T> T getWith(@NonNull String key, @NonNull ExpiringCache cache) {
        return cache.getValue(key);
    }

    public static <T> T getOrDefault(@NonNull String key, T t) {
        return getOrDefaultWith(key, t, getInstance());
    }

    public static <T> T getOrDefaultWith(@NonNull String key, T t, @NonNull ExpiringCache cache) {
        return cache.getValueOrDefault(key, t);
    }

    public static int size() {
        return sizeOf(getInstance());
    }

    public static int sizeOf(@NonNull ExpiringCache cache) {
        return cache.size();
    }

    public static ExpiringCache getInstance() {
        ExpiringCache current = instance;
        if (current != null) {
            return current;
        }
        return ExpiringCache.getDefaultInstance();
    }

    public static void put(@NonNull String key, Object obj) {
        putWith(key, obj, getInstance());
    }

    public static void putInt(@NonNull String key, Object obj, int time) {
        putIntWith(key, obj, time, getInstance());
    }

    public static void putIntWith(@NonNull String key, Object obj, int time, @NonNull ExpiringCache cache) {
        // time is passed unchanged to putWithExpiry, and the unit is whatever that method expects.
        cache.putWithExpiry(key, obj, time);
    }

    public static void putWith(@NonNull String key, Object obj, @NonNull ExpiringCache cache) {
        cache.put(key, obj);
    }

    public static Object getValue(@NonNull String key) {
        return getValueWith(key, getInstance());
    }

    public static Object getValueWith(@NonNull String key, @NonNull ExpiringCache cache) {
        // This calls remove instead of getValue, so reading through getValue takes the entry out
        // of the cache.
        return cache.remove(key);
    }

    public static void setInstance(ExpiringCache newInstance) {
        instance = newInstance;
    }
}

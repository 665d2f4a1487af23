/*
 * Keeps a process-wide registry of named LRU caches, each wrapping an android.util.LruCache of
 * CacheEntry objects that pair a value with an absolute expiry time in milliseconds. Instances are
 * looked up or created by key through getOrCreate, and the size-based factories use the capacity's
 * decimal text as the key, so every caller asking for the same size shares one cache. Writes store
 * the deadline and reads check it lazily, removing a stale entry on the spot, so expired entries
 * keep taking capacity until they are read, evicted or cleared.
 */
package unnamed;

import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个支持过期、可按key复用实例的LRU内存缓存。
 */
public final class ExpiringCache {

    /**
     * Shared by all threads; the ConcurrentHashMap lets getOrCreate do its first lookup without
     * taking the lock.
     */
    public static final Map<String, ExpiringCache> instances = new ConcurrentHashMap<>();
    public static final int DEFAULT_CAPACITY = 256;

    public final String key;
    public final LruCache<String, CacheEntry> entries;

    /**
     * 获取或创建具有默认容量256个条目的 {@link ExpiringCache}。
     */
    @NonNull
    public static ExpiringCache getDefaultInstance() {
        return getInstanceWithSize(DEFAULT_CAPACITY);
    }

    @NonNull
    public static ExpiringCache getInstanceWithSize(int size) {
        // The size becomes the registry key as text, so getDefaultInstance and
        // getInstanceWithSize(256) both use key "256" and return the same object.
        return getOrCreate(String.valueOf(size), size);
    }

    /**
     * 清除指定缓存的所有条目。
     */
    public void clear() {
        entries.evictAll();
    }

    /**
     * 获取与给定key关联的值。
     *
     * @param key 要获取的条目的key
     * @return 给定key关联的值，如果没有找到值/已过期/无效值，则为null
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T getValue(@NonNull final String key) {
        return (T) getValueOrDefault(key, null);
    }

    /**
     * 获取与给定key关联的值。如果没有值
     * 或已过期，则返回给定的 <b>默认值</b>
     *
     * @param key          要获取的条目的key
     * @param defaultValue 如果找不到值或已过期，则使用的默认值
     * @return 给定key关联的值，如果没有找到值/已过期，则为默认值
     */
    @SuppressWarnings("unchecked")
    public <T> T getValueOrDefault(@NonNull final String key, T defaultValue) {
        final CacheEntry entry = entries.get(key);

        if (entry == null) {
            return defaultValue;
        }

        // An expireAt of -1 marks an entry that never expires; for any other value, an entry whose
        // deadline has passed is removed here so later reads do not see it.
        if (entry.expireAt != -1 && entry.expireAt < System.currentTimeMillis()) {
            entries.remove(key);
            return defaultValue;
        }

        // The unchecked cast does not check the type here; a mismatch only fails where the caller
        // uses the result as a different type.
        return (T) entry.value;
    }

    /**
     * 获取缓存中的条目数
     *
     * @return 条目数
     */
    public int size() {
        return entries.size();
    }

    /**
     * 将给定的值放入与给定key关联的缓存中。
     *
     * @param key   关联key
     * @param value 要放入的数据
     */
    public void put(@NonNull final String key, final Object value) {
        putWithExpiry(key, value, -1);
    }

    /**
     * 将给定的值放入与给定key关联的缓存中。
     *
     * @param key   关联key
     * @param value 要放入的数据
     * @param time  过期时间（以秒为单位）。负数表示无到期。
     */
    public void putWithExpiry(@NonNull final String key, final Object value, final int time) {
        // A null value is ignored rather than stored, so put(key, null) leaves any existing entry
        // for that key in place; use remove to delete it.
        if (value == null) {
            return;
        }

        // Seconds become an absolute millisecond deadline, e.g. time 30 at clock 1000000 gives
        // 1030000. Multiplying by 1000L widens to long first, so large second counts do not
        // overflow int.
        final long expireAt = time < 0 ? -1 : System.currentTimeMillis() + time * 1000L;
        entries.put(key, new CacheEntry(expireAt, value));
    }

    /**
     * 从缓存中删除条目。
     *
     * @param key 关联key
     * @return 已删除的值
     */
    @SuppressWarnings("UnusedReturnValue")
    @Nullable
    public Object remove(@NonNull final String key) {
        final CacheEntry value = entries.remove(key);

        if (value == null) {
            return null;
        }

        return value.value;
    }

    @Override
    @NonNull
    public String toString() {
        return key + "@" + Integer.toHexString(hashCode());
    }

    public ExpiringCache(final String key, final LruCache<String, CacheEntry> entries) {
        this.key = key;
        this.entries = entries;
    }

    public static ExpiringCache getOrCreate(final String key, final int capacity) {
        ExpiringCache sessionCache = instances.get(key);

        if (sessionCache == null) {
            // Double-checked creation: the second lookup under the class lock keeps two threads
            // from both creating a cache for the same key. A different capacity requested later
            // for an existing key is ignored.
            synchronized (ExpiringCache.class) {
                sessionCache = instances.get(key);

                if (sessionCache == null) {
                    sessionCache = new ExpiringCache(key, new LruCache<>(capacity));
                    instances.put(key, sessionCache);
                }
            }
        }

        return sessionCache;
    }

    /**
     * 缓存中存储的条目。此包装有助于检查是否有过时的条目。
     */
    public static final class CacheEntry {
        public Object value;
        public long expireAt;

        public CacheEntry(final long expireAt, final Object value) {
            this.expireAt = expireAt;
            this.value = value;
        }
    }
}

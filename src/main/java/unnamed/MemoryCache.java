/*
 * Holds images in a size-bounded LRU map and spills over to a secondary cache. Both entries the
 * map removes and items too large for its limit end up in fallbackCache. Each entry's stored size
 * counts against the limit, which starts at initialMaxSize. Lookups, key listing, trimming,
 * clearing and limit changes go straight to the map.
 */
package unnamed;

import java.util.Map;
import java.util.Set;
import org.jetbrains.annotations.Nullable;


public final class MemoryCache implements ResourceCache {
   public final long initialMaxSize;
   @NonNull2
   public final SecondaryCache fallbackCache;
   @NonNull2
   public final SizedLruMap<CacheKey, CacheEntry> cache;

   public MemoryCache(long initialMaxSize, @NonNull2 SecondaryCache fallbackCache) {
      super();
      this.initialMaxSize = initialMaxSize;
      this.fallbackCache = fallbackCache;
      // getEvictionCount returns initialMaxSize, so that value becomes the map's starting size
      // limit.
      this.cache = new SizedLruMap<CacheKey, CacheEntry>(this.getEvictionCount()) {
         @Override
         public long sizeOf(CacheKey key, CacheEntry value) {
            return value.getSize();
         }

         // Evicted entries are handed over to the fallback cache
         @Override
         public void onEntryRemoved(CacheKey key, CacheEntry oldValue, CacheEntry newValue) {
            getFallbackCache(MemoryCache.this).put(key, oldValue.getValue(), oldValue.getExtras(), oldValue.getSize());
         }
      };
   }

   @Override
   public long getEvictionCount() {
      return initialMaxSize;
   }

   @Override
   @Nullable
   public CacheValue get(@NonNull2 CacheKey key) {
      CacheEntry entry = cache.get(key);
      // A hit is returned as a new CacheValue carrying the image and extras. The stored size is
      // not exposed.
      return entry != null ? new CacheValue(entry.getValue(), entry.getExtras()) : null;
   }

   @Override
   public boolean containsKey(@NonNull2 CacheKey key) {
      return cache.getKeys().contains(key);
   }

   @Override
   public void trimToSize(long maxSize) {
      cache.trimToSize(maxSize);
   }

   @Override
   public void clear() {
      cache.clear();
   }

   @Override
   public long getMaxSize() {
      return cache.getMaxSize();
   }

   @Override
   public long getSize() {
      return cache.getSize();
   }

   @Override
   public void put(@NonNull2 CacheKey key, @NonNull2 DrawableSurface image, @NonNull2 Map<String, ?> extras, long size) {
      // An item larger than the current limit is not kept here. Any older entry under its key is
      // removed, so get cannot return a stale image, and the item goes to the fallback instead.
      // With a limit of 100, for example, an item of size 150 goes to the fallback.
      if (size <= getMaxSize()) {
         cache.put(key, new CacheEntry(image, extras, size));
      } else {
         cache.remove(key);
         fallbackCache.put(key, image, extras, size);
      }

   }

   @Override
   public void setMaxSize(long maxSize) {
      cache.setMaxSize(maxSize);
   }

   @Override
   @NonNull2
   public Set<CacheKey> getKeys() {
      return cache.getKeys();
   }

   public static final SecondaryCache getFallbackCache(MemoryCache memoryCache) {
      return memoryCache.fallbackCache;
   }

   /**
    * Immutable holder for a cached image, its extras and the size counted against the map's limit.
    */
   public static final class CacheEntry {
      @NonNull2
      public final DrawableSurface image;
      @NonNull2
      public final Map<String, Object> extras;
      public final long size;

      public CacheEntry(
              @NonNull2 DrawableSurface image,
              @NonNull2 Map<String, ?> extras,
              long size
      ) {
         super();
         this.image = image;
         this.extras = (Map<String, Object>) extras;
         this.size = size;
      }

      @NonNull2
      public final DrawableSurface getValue() {
         return this.image;
      }

      @NonNull2
      public final Map<String, Object> getExtras() {
         return this.extras;
      }

      public final long getSize() {
         return this.size;
      }
   }
}

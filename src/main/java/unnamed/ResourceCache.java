/*
 * Contract for a size-bounded cache of DrawableSurface entries keyed by CacheKey. Each put records
 * a size, and maxSize, trimToSize, the current size and an eviction count expose the budget.
 */
package unnamed;

import java.util.Map;
import java.util.Set;
import org.jetbrains.annotations.NotNull;

public interface ResourceCache {
    @Nullable
    public CacheValue get(@NotNull CacheKey key);

    public boolean containsKey(@NotNull CacheKey key);

    public void trimToSize(long maxSize);

    public void clear();

    public long getEvictionCount();

    @NotNull
    public Set<CacheKey> getKeys();

    public void put(@NotNull CacheKey key, @NotNull DrawableSurface value, @NotNull Map<String, ? extends Object> map, long size);

    public void setMaxSize(long maxSize);

    public long getMaxSize();

    public long getSize();
}

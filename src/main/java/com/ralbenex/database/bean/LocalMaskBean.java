/*
 * A String-keyed HashMap of MaskBean lists. Each Object-typed Map override first checks the
 * argument types, then casts and calls a typed overload that reaches HashMap through super.
 * Wrong-typed arguments get false, null or the supplied default instead of a lookup. The
 * collection views pass through getEntries, getKeys, getSize and getValues, and each of those
 * calls super.
 */
package com.ralbenex.database.bean;

import androidx.annotation.Keep;
import androidx.compose.runtime.internal.StabilityInferred;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description: 本地数据
 */
@Keep
@StabilityInferred(
        parameters = 0
)
public final class LocalMaskBean extends HashMap<String, List<MaskBean>> {
    public static final int $stable = 8;

    public LocalMaskBean() {
        super();
    }

    @Override
    public final boolean containsKey(Object o) {
        // Casting to String picks the typed containsKey overload, not this one, so the call does
        // not recurse.
        if (!(o instanceof String)) {
            return false;
        }
        return containsKey((String) o);
    }

    @Override
    public final boolean containsValue(Object o) {
        // The instanceof check cannot see element types, so any List is accepted and compared by
        // equals.
        if (!(o instanceof List)) {
            return false;
        }
        return containsValue((List<MaskBean>) o);
    }

    @Override
    public final Set<Map.Entry<String, List<MaskBean>>> entrySet() {
        return getEntries();
    }

    @Override
    public final Set<String> keySet() {
        return getKeys();
    }

    @Override
    public final int size() {
        return getSize();
    }

    @Override
    public final Collection<List<MaskBean>> values() {
        return getValues();
    }

    @Override
    public final List<MaskBean> get(Object o) {
        // Returns null for a non-String key, which callers cannot tell apart from a missing key.
        if (!(o instanceof String)) {
            return null;
        }
        return get((String) o);
    }

    // Non-String keys fall back to the given default.
    @Override
    public final List<MaskBean> getOrDefault(Object o, List<MaskBean> list) {
        if (!(o instanceof String)) {
            return list;
        }
        return getOrDefault((String) o, list);
    }

    @Override
    public final List<MaskBean> remove(Object o) {
        if (!(o instanceof String)) {
            return null;
        }
        return remove((String) o);
    }

    @Override
    public final boolean remove(Object o, Object o1) {
        // Both arguments must have the expected types; otherwise nothing is removed and false is
        // returned.
        if (!(o instanceof String)) {
            return false;
        }
        if (!(o1 instanceof List)) {
            return false;
        }
        return remove((String) o, (List<MaskBean>) o1);
    }

    /**
     * Must call super; going through entrySet() would re-enter the override and loop forever.
     */
    public Set<Map.Entry<String, List<MaskBean>>> getEntries() {
        return super.entrySet();
    }

    public Set<String> getKeys() {
        return super.keySet();
    }

    public int getSize() {
        return super.size();
    }

    public Collection<List<MaskBean>> getValues() {
        return super.values();
    }

    /**
     * Uses super because containsKey(key) with a String argument would bind to this overload
     * again.
     */
    public boolean containsKey(String key) {
        return super.containsKey(key);
    }

    public boolean containsValue(List<MaskBean> value) {
        return super.containsValue(value);
    }

    public List<MaskBean> get(String key) {
        return (List) super.get(key);
    }

    public List<MaskBean> getOrDefault(String key, List<MaskBean>
            defaultValue) {
        // A key stored with a null value returns null rather than defaultValue, since HashMap
        // falls back to the default only for absent keys.
        return super.getOrDefault(key, defaultValue);
    }

    public List<MaskBean> remove(String key) {
        return (List) super.remove(key);
    }

    /**
     * The entry is removed only if its list equals value element by element; otherwise false is
     * returned and the map is unchanged.
     */
    public boolean remove(String key, List<MaskBean> value) {
        return super.remove(key, value);
    }
}

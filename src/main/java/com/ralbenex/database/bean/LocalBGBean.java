/*
 * A String-keyed HashMap of BackgroundBean lists. Its Object-typed Map methods reject keys that
 * are not Strings, and values that are not Lists, before handing off to String-typed overloads.
 * Those overloads call HashMap's own code through super. The view methods entrySet, keySet, size
 * and values route through getEntries, getKeys, getSize and getValues in the same way, and each of
 * those also calls super.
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
public final class LocalBGBean extends HashMap<String, List<BackgroundBean>> {
    public static final int $stable = 8;

    public LocalBGBean() {
        super();
    }

    @Override
    public final boolean containsKey(Object o) {
        // The cast to String below selects the containsKey(String) overload rather than this
        // method, so there is no recursion. A non-String key returns false without touching the
        // map.
        if (!(o instanceof String)) {
            return false;
        }
        return containsKey((String) o);
    }

    @Override
    public final boolean containsValue(Object o) {
        // Only the List type is tested; element types are erased at run time, so any List passes
        // and is then compared with equals.
        if (!(o instanceof List)) {
            return false;
        }
        return containsValue((List<BackgroundBean>) o);
    }

    @Override
    public final Set<Map.Entry<String, List<BackgroundBean>>> entrySet() {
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
    public final Collection<List<BackgroundBean>> values() {
        return getValues();
    }

    @Override
    public final List<BackgroundBean> get(Object o) {
        // A non-String key gives null, the same result as an absent key.
        if (!(o instanceof String)) {
            return null;
        }
        return get((String) o);
    }

    // Non-String keys fall back to the given default.
    @Override
    public final List<BackgroundBean> getOrDefault(Object o, List<BackgroundBean> list) {
        if (!(o instanceof String)) {
            return list;
        }
        return getOrDefault((String) o, list);
    }

    @Override
    public final List<BackgroundBean> remove(Object o) {
        if (!(o instanceof String)) {
            return null;
        }
        return remove((String) o);
    }

    @Override
    public final boolean remove(Object o, Object o1) {
        // Returns false and removes nothing unless the key is a String and the value is a List.
        if (!(o instanceof String)) {
            return false;
        }
        if (!(o1 instanceof List)) {
            return false;
        }
        return remove((String) o, (List<BackgroundBean>) o1);
    }

    /**
     * Calls super directly, because calling entrySet() here would go back through the override
     * above and recurse without end.
     */
    public Set<Map.Entry<String, List<BackgroundBean>>> getEntries() {
        return super.entrySet();
    }

    public Set<String> getKeys() {
        return super.keySet();
    }

    public int getSize() {
        return super.size();
    }

    public Collection<List<BackgroundBean>> getValues() {
        return super.values();
    }

    /**
     * This must use super: an unqualified containsKey(key) with a String argument would resolve to
     * this method itself.
     */
    public boolean containsKey(String key) {
        return super.containsKey(key);
    }

    public boolean containsValue(List<BackgroundBean> value) {
        return super.containsValue(value);
    }

    public List<BackgroundBean> get(String key) {
        return (List) super.get(key);
    }

    public List<BackgroundBean> getOrDefault(String key, List<BackgroundBean>
            defaultValue) {
        // HashMap returns the default only when the key is absent. A key mapped to null yields
        // null: after put("a", null), getOrDefault("a", list) returns null.
        return super.getOrDefault(key, defaultValue);
    }

    public List<BackgroundBean> remove(String key) {
        return (List) super.remove(key);
    }

    /**
     * Removes the entry only when its current value equals the given list, which List.equals
     * decides element by element.
     */
    public boolean remove(String key, List<BackgroundBean> value) {
        return super.remove(key, value);
    }
}

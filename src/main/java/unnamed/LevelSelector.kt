/*
 * Keeps float levels per layer in a LayeredFloatValues store, with per-level defaults from
 * BeautyEffectMapper, and answers LevelListener queries from that store. Writes map a 0..1 input
 * through LevelValueMapper and go either to the global layer -1 or to a given layer. selectedIndex
 * picks that layer for index-based calls. prepareState stores a snapshot that takePending consumes
 * once.
 */
package unnamed

import androidx.annotation.FloatRange
import androidx.collection.IntFloatMap
import androidx.collection.IntObjectMap

class LevelSelector(
    private val defaultLevelProvider: () -> Int = { 0 }
) : LevelEventSource.LevelListener {

    // Set by prepareState and emptied by every call to takePending.
    private var pending: LevelSnapshot? = null
    // -1 means no layer is selected. In that case getLevelsForIndex writes to the global layer and
    // clears by default.
    private var selectedIndex: Int = -1

    // The store receives getDefaultLevel as its per-level default.
    private val levelStore = LayeredFloatValues { level ->
        getDefaultLevel(level)
    }

    fun getLevelsForLayer(
        layer: Int,
        level: Int,
        @FloatRange(from = 0.0, to = 1.0) value: Float,
        clear: Boolean
    ): List<LevelEntry> {
        val mapped = LevelValueMapper.toStoredValue(level, value)
        // Only the global path uses clear; a write to a single layer ignores it.
        return if (layer == -1) {
            levelStore.setGlobalValue(level, mapped, clear)
        } else {
            levelStore.setValue(layer, level, mapped)
        }
    }

    fun getLevelState(index: Int): LevelSnapshot = levelStore.getColumn(index)

    fun getAllLevelMaps(): IntObjectMap<IntFloatMap> = levelStore.snapshot()

    fun clearSelectedIndex() {
        selectedIndex = -1
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    override fun isFixed(index: Int): Boolean = levelStore.hasOverrides(index)

    override fun matchesLevel(level: Int, index: Float): Boolean {
        // This uses exact float equality, so a value that differs from the default only by
        // rounding still counts as changed.
        return index == getDefaultLevel(level)
    }

    // Returns the provider's value, not selectedIndex.
    override fun getCurrentIndex(): Int = defaultLevelProvider()

    override fun needsRefresh(): Boolean = !isCompatible()

    fun hasLevelMatching(predicate: (Int) -> Boolean): Boolean {
        var result = false
        // All stored values are visited without stopping early. The result is true if any level
        // that passes the predicate differs from its default.
        levelStore.forEachValue { l, f ->
            if (predicate(l) && !matchesLevel(l, f)) {
                result = true
            }
        }
        return result
    }

    fun applyState(state: LevelSnapshot) {
        levelStore.applyColumn(state)
    }

    fun applyLevelMaps(levels: IntObjectMap<IntFloatMap>) {
        levelStore.restoreLayers(levels)
    }

    override fun forEachLevel(minLevel: Int, consumer: (Int, Float) -> Unit) {
        levelStore.forEachEffective(minLevel, consumer)
    }

    override fun getValueForKey(key: Long): Float {
        return levelStore.getValue(LevelEntry.layerOf(key), LevelEntry.levelOf(key))
    }

    @FloatRange(from = 0.0, to = 1.0)
    fun getLevelAtIndex(idx: Int): Float = levelStore.getValue(selectedIndex, idx)

    fun getSelectedIndex(): Int = selectedIndex

    fun takePending(index: Int): LevelSnapshot? {
        val snapshot = pending ?: return null
        pending = null
        // pending is already cleared here, so a snapshot for another column is dropped. A snapshot
        // is returned only if it belongs to index and differs from the current column.
        if (snapshot.column != index) return null
        val current = getLevelState(index)
        return if (snapshot != current) snapshot else null
    }

    fun isValidLevel(level: Int, @FloatRange(from = 0.0, to = 1.0) value: Float): Boolean {
        // Level 1000 is never reported as valid, so a changed level 1000 in the global layer does
        // not make the store incompatible.
        if (level == 1000) return false
        return !matchesLevel(level, value)
    }

    fun isCompatible(): Boolean {
        var result = true
        // Layer -1 holds the base levels; any other layer may only hold level 1000.
        levelStore.forEachLayer { index, layer ->
            if (index == -1) {
                layer.forEach { level, value ->
                    if (isValidLevel(level, value)) result = false
                }
            } else if (result && layer.isNotEmpty() && (layer.size != 1 || !layer.containsKey(1000))) {
                result = false
            }
        }
        return result
    }

    fun getLevelsForIndex(
        idx: Int,
        @FloatRange(from = 0.0, to = 1.0) normalizedVal: Float,
        clear: Boolean = selectedIndex == -1
    ): List<LevelEntry> {
        val base = selectedIndex
        return getLevelsForLayer(base, idx, normalizedVal, clear)
    }

    fun getAllLevels(): List<LevelEntry> = levelStore.clearAll()

    fun prepareState(index: Int) {
        // Captures the column's current state so that takePending can compare it with the later
        // state.
        pending = getLevelState(index)
    }

    @FloatRange(from = 0.0, to = 1.0)
    private fun getDefaultLevel(level: Int): Float = BeautyEffectMapper.INSTANCE.defaultIntensity(level)
}

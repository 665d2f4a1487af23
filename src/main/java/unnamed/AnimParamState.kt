/*
 * Keeps reshape parameter strengths in two layers: a global map and per-body override maps, where
 * a body's own entry for a param wins over the global one, even when that entry is 0. setValue and
 * resetTarget act on the layer chosen by currentId, and a global write also drops that param from
 * every body map. extractState and applyParam capture and reapply one param across all layers.
 * toSnapshot and restore do the same for every param. setPending records a param's state, and
 * takePendingState hands it back once, only if that param has since changed.
 */
package unnamed

import androidx.collection.MutableIntFloatMap
import androidx.collection.MutableIntObjectMap
import androidx.collection.MutableIntSet
import kotlin.math.roundToInt

class AnimParamState {

    companion object {
        /**
         * Marks the global layer; setCurrentBodyId rejects negative ids, so a body id never equals
         * this key.
         */
        const val GLOBAL_ID = -1
    }

    private val globalValues = MutableIntFloatMap()
    private val idValues = MutableIntObjectMap<MutableIntFloatMap>()

    var currentId: Int = GLOBAL_ID
        private set
    private var pendingState: ReshapeParamSnapshot? = null

    @Suppress("NON_PUBLIC_CALL_FROM_PUBLIC_INLINE")
    inline fun forEachValue(
        bodyIds: List<Int>,
        crossinline callback: (bodyId: Int, paramId: Int, value: Float) -> Unit
    ) {
        // Tracks params already supplied by the body's own map so the global pass skips them; it
        // is cleared for each body. Example: global param 3 = 0.5 and body 7 holds 3 = 0, so no
        // callback fires for (7, 3).
        val visited = MutableIntSet()

        for (bodyId in bodyIds) {
            visited.clear()

            idValues[bodyId]?.forEach { paramId, value ->
                visited.add(paramId)
                if (value != 0f) {
                    callback(bodyId, paramId, value)
                }
            }

            globalValues.forEach { paramId, value ->
                if (
                    visited.add(paramId)
                    && value != 0f
                ) {
                    callback(bodyId, paramId, value)
                }
            }
        }
    }

    fun toSnapshot(): ReshapeAllParamSnapshot {
        return ReshapeAllParamSnapshot.createPruned(
            globalParams = globalValues,
            bodyParams = idValues,
        )
    }

    fun restore(snapshot: ReshapeAllParamSnapshot) {
        globalValues.clear()
        globalValues.putAll(snapshot.globalParams)

        idValues.clear()
        // Each body map is copied into a new map rather than stored as given.
        snapshot.bodyParams.forEach { id, map ->
            val clonedMap = MutableIntFloatMap().also {
                it.putAll(map)
            }
            idValues.set(id, clonedMap)
        }
    }

    fun setCurrentBodyId(bodyId: Int) {
        require(bodyId >= 0) { "bodyId must be non-negative" }
        currentId = bodyId
    }

    fun resetCurrentBodyId() {
        currentId = GLOBAL_ID
    }

    /**
     * Lookup order is the current body's entry if present, then the global value, then 0. With the
     * global id set, only the global map is read.
     */
    fun getValue(paramId: Int): Float {
        if (currentId != GLOBAL_ID) {
            val map = idValues[currentId]
            if (map != null) {
                if (map.containsKey(paramId)) {
                    return map.getOrDefault(paramId, 0f)
                }
            }
        }
        return globalValues.getOrDefault(paramId, 0f)
    }

    /**
     * Replaces one param everywhere: a GLOBAL_ID key sets the global value and its absence removes
     * it. Body maps missing from the snapshot lose the param, and listed bodies get a map created
     * if needed. Values are stored as given, without rounding or clamping.
     */
    fun applyParam(state: ReshapeParamSnapshot) {
        val paramId = state.param
        val newMap = state.bodyIdToIntensity

        if (newMap.containsKey(GLOBAL_ID)) {
            globalValues[paramId] = newMap.getOrDefault(GLOBAL_ID, 0f)
        } else {
            globalValues.remove(paramId)
        }

        idValues.forEach { id, map ->
            if (!newMap.containsKey(id)) {
                map.remove(paramId)
            }
        }

        newMap.forEach { id, value ->
            if (id != GLOBAL_ID) {
                idValues.getOrPut(id) { MutableIntFloatMap() }
                    .also { it.set(paramId, value) }
            }
        }
    }

    fun hasAnyValue(): Boolean {
        globalValues.forEach { _, v ->
            if (v != 0f) return true
        }
        idValues.forEach { _, map ->
            map.forEach { _, v ->
                if (v != 0f) return true
            }
        }
        return false
    }

    fun hasValuesIn(bodyIds: List<Int>): Boolean {
        val visited = MutableIntSet()

        for (id in bodyIds) {
            visited.clear()

            idValues[id]?.forEach { paramId, value ->
                visited.add(paramId)
                if (value != 0f) return true
            }

            globalValues.forEach { paramId, value ->
                if (visited.add(paramId) && value != 0f) {
                    return true
                }
            }
        }

        return false
    }

    fun takePendingState(paramId: Int): ReshapeParamSnapshot? {
        val pendingState = pendingState ?: return null
        // The pending state is cleared before any check, so it can be taken only once, even when
        // the result is null.
        this.pendingState = null
        if (pendingState.param != paramId) {
            return null
        }

        // Returns null when the param's state now equals the recorded one under ==, meaning
        // nothing changed since setPending.
        if (pendingState == extractState(paramId)) {
            return null
        }

        return pendingState
    }

    fun setPending(paramId: Int) {
        pendingState = extractState(paramId)
    }

    private fun getOrCreateMap(id: Int): MutableIntFloatMap {
        if (id == GLOBAL_ID) {
            return globalValues
        }
        return idValues.getOrPut(id) { MutableIntFloatMap() }
    }

    private fun MutableIntFloatMap.removeKey(key: Int): Boolean {
        if (!contains(key)) return false
        remove(key)
        return true
    }

    fun setValue(paramId: Int, value: Float): Boolean {
        // Rounds to hundredths, then clamps: 0.456 becomes 0.46, and 1.7 becomes 1.
        val newValue = value.roundAndClamp()

        return if (currentId == GLOBAL_ID) {
            // Body overrides for this param are removed so the global value applies to every body.
            // The result is true if the global value or any body map changed.
            var hasUpdate = globalValues.update(paramId, newValue)
            idValues.forEach { _, map ->
                hasUpdate = map.removeKey(paramId) || hasUpdate
            }
            hasUpdate
        } else {
            getOrCreateMap(currentId).update(paramId, newValue)
        }
    }

    fun resetTarget(id: Int = currentId): Boolean {
        return if (id == GLOBAL_ID) {
            // The change flag is computed before clearing, since clearing would hide it.
            val hasUpdate = hasAnyValue()
            clearAllValues()
            hasUpdate
        } else {
            // hasParams counts inherited global values too, so this can be true for a body with no
            // map of its own.
            val hasUpdate = hasParams(id)
            resetId(id)
            hasUpdate
        }
    }

    private fun MutableIntFloatMap.update(paramId: Int, value: Float): Boolean {
        // Compares against the default 0, so writing 0 to a missing key stores nothing and reports
        // no change.
        if (getOrDefault(paramId, 0f) == value) {
            return false
        }
        set(paramId, value)
        return true
    }

    fun clearAllValues() {
        globalValues.clear()
        // Body maps are emptied but kept in idValues.
        idValues.forEach { _, map ->
            map.clear()
        }
    }

    private fun resetId(id: Int) {
        val targetMap = idValues.getOrPut(id) { MutableIntFloatMap() }
        targetMap.clear()

        // Writes explicit zeros for every nonzero global param, so the reset body no longer
        // inherits them.
        globalValues.forEach { paramId, value ->
            if (value != 0f) {
                targetMap.set(paramId, 0f)
            }
        }
    }

    private fun Float.roundAndClamp(): Float {
        return ((this * 100f).roundToInt() / 100f).coerceIn(-1f, 1f)
    }

    fun buildParams(id: Int): BodyShapingConfig {
        val map = idValues[id]
        val params = BodyShapingConfig()
        // Defaults come first, then body values, then global values for params the body did not
        // set.
        ConfigFactory.applyDefaults(params)
        val handled = HashSet<Int>()

        map?.forEach { paramId, value ->
            handled.add(paramId)
            ConfigFactory.setStrength(params, paramId, value)
        }

        globalValues.forEach { paramId, value ->
            if (handled.add(paramId)) {
                ConfigFactory.setStrength(params, paramId, value)
            }
        }

        return params
    }

    fun extractState(paramId: Int): ReshapeParamSnapshot {
        val newMap = MutableIntFloatMap()

        if (globalValues.containsKey(paramId)) {
            newMap[GLOBAL_ID] = globalValues.getOrDefault(
                paramId,
                0f
            )
        }

        idValues.forEach { bodyId, values ->
            if (values.containsKey(paramId)) {
                newMap[bodyId] = values.getOrDefault(
                    paramId,
                    0f
                )
            }
        }

        return ReshapeParamSnapshot(
            paramId,
            newMap,
        )
    }

    fun hasParams(id: Int): Boolean {
        val params = buildParams(id)
        return ConfigFactory.hasNonDefaultValue(params)
    }

}

/*
 * Stores float weights per string parameter in a global map plus per-id override maps, where an
 * id's own entry wins over the global one. Writes go to the current id, or to the global map when
 * the current id is NO_ID; a global write also drops that parameter's per-id overrides. snapshot
 * captures one parameter's values across the global map (keyed NO_ID) and every id, and
 * applySnapshot writes such a capture back. Calling setPending before an edit and takePending
 * afterwards returns the earlier capture only if the values have changed since. The iteration
 * methods merge an id's overrides with global values, skip zero weights and report each parameter
 * at most once per id.
 */
package unnamed

import androidx.collection.MutableIntFloatMap
import androidx.collection.MutableIntObjectMap
import androidx.collection.MutableObjectFloatMap
import androidx.collection.ObjectFloatMap
import androidx.collection.emptyObjectFloatMap

class WeightStore {
    companion object {
        /**
         * Means "no id selected" and also serves as the key for global values inside snapshot
         * maps.
         */
        const val NO_ID = -1
    }

    private val globalWeights = MutableObjectFloatMap<String>()
    /**
     * Inner maps can remain in place but empty after their entries are removed.
     */
    private val weightsById = MutableIntObjectMap<MutableObjectFloatMap<String>>()
    private var currentId: Int = NO_ID
    private var pending: FaceAdjustmentParamSnapshot? = null

    val globalWeightsView: ObjectFloatMap<String>
        get() = globalWeights

    fun getCurrentId(): Int {
        return currentId
    }

    fun setCurrentId(id: Int) {
        currentId = id
    }

    /**
     * Returns only the id's own overrides, not merged with global values, and an unknown id yields
     * an empty map.
     */
    fun getWeightsFor(id: Int): ObjectFloatMap<String> {
        if (id == NO_ID) return globalWeights
        return weightsById[id] ?: emptyObjectFloatMap()
    }

    /**
     * Presence decides, not value: id 3 with an override "x"=0f and a global "x"=0.5f returns 0f.
     */
    fun getWeightFor(id: Int, param: String): Float {
        if (id != NO_ID) {
            val map = weightsById[id]
            if (map != null && map.containsKey(param)) {
                return map.getOrDefault(param, 0f)
            }
        }
        return globalWeights.getOrDefault(param, 0f)
    }

    fun getCurrentWeight(param: String): Float {
        return getWeightFor(currentId, param)
    }

    fun setWeight(param: String, value: Float) {
        if (currentId == NO_ID) {
            globalWeights[param] = value
            // Clearing the overrides makes every id read the new global value afterwards.
            weightsById.forEach { _, map ->
                map.remove(param)
            }
            return
        }
        val id = currentId
        val map = weightsById.getOrPut(id) { MutableObjectFloatMap() }
        map[param] = value
    }

    fun setPending(param: String) {
        pending = snapshot(param)
    }

    /**
     * Pending is cleared on every call, even when the param differs or nothing changed.
     */
    fun takePending(param: String): FaceAdjustmentParamSnapshot? {
        val current = pending ?: return null
        pending = null
        if (current.param != param) return null
        if (current == snapshot(param)) return null
        return current
    }

    fun applySnapshot(snapshot: FaceAdjustmentParamSnapshot) {
        val param = snapshot.param
        val map = snapshot.faceIdToIntensity
        // A missing NO_ID key removes the global value rather than zeroing it, so reads fall back
        // to 0f.
        if (map.containsKey(NO_ID)) {
            globalWeights[param] = map.getOrDefault(NO_ID, 0f)
        } else {
            globalWeights.remove(param)
        }
        // Ids absent from the snapshot lose their override, but their inner maps stay.
        weightsById.forEach { id, mapForId ->
            if (!map.containsKey(id)) {
                mapForId.remove(param)
            }
        }
        map.forEach { id, intensity ->
            if (id == NO_ID) return@forEach
            val mapForId = weightsById.getOrPut(id) { MutableObjectFloatMap() }
            mapForId[param] = intensity
        }
    }

    /**
     * seen holds the params the id overrides, so a global value counts only where there is no
     * override; an override of 0f therefore hides a nonzero global value.
     */
    fun hasAnyWeight(ids: List<Int>): Boolean {
        val seen = HashSet<String>()
        for (id in ids) {
            if (id == NO_ID) continue
            seen.clear()
            weightsById[id]?.forEach { param, weight ->
                seen.add(param)
                if (weight != 0f) return true
            }
            globalWeights.forEach { param, weight ->
                if (seen.add(param) && weight != 0f) return true
            }
        }
        return false
    }

    fun forEachWeight(ids: List<Int>, consumer: (Int, String, Float) -> Unit) {
        val seen = HashSet<String>()
        for (id in ids) {
            if (id == NO_ID) continue
            seen.clear()
            weightsById[id]?.forEach { param, weight ->
                seen.add(param)
                if (weight != 0f) consumer(id, param, weight)
            }
            globalWeights.forEach { param, weight ->
                if (seen.add(param) && weight != 0f) consumer(id, param, weight)
            }
        }
    }

    /**
     * The caller supplies seenParams so it can be reused; it is cleared first and, on return,
     * holds every param that was visited.
     */
    fun forEachWeightIn(id: Int, seenParams: MutableSet<String>, consumer: (String, Float) -> Unit) {
        if (id == NO_ID) return
        seenParams.clear()
        weightsById[id]?.forEach { param, weight ->
            seenParams.add(param)
            if (weight != 0f) consumer(param, weight)
        }
        globalWeights.forEach { param, weight ->
            if (seenParams.add(param) && weight != 0f) consumer(param, weight)
        }
    }

    fun getWeightGroups(ids: List<Int>): List<FaceWarpRenderFaceParam> {
        val seen = HashSet<String>()
        val result = ArrayList<FaceWarpRenderFaceParam>()
        for (id in ids) {
            val list = ArrayList<ParamStrength>()
            if (id != NO_ID) {
                seen.clear()
                weightsById[id]?.forEach { param, weight ->
                    seen.add(param)
                    if (weight != 0f) list.add(ParamStrength(param, weight))
                }
                globalWeights.forEach { param, weight ->
                    if (seen.add(param) && weight != 0f) list.add(ParamStrength(param, weight))
                }
            }
            // Ids with no nonzero weight, including NO_ID, produce no group.
            val group = if (list.isEmpty()) null else FaceWarpRenderFaceParam(id, list)
            group?.let(result::add)
        }
        return result
    }

    /**
     * Values are recorded only where a key exists, so an explicit 0f is kept distinct from an
     * absent entry.
     */
    fun snapshot(param: String): FaceAdjustmentParamSnapshot {
        val map = MutableIntFloatMap()
        if (globalWeights.containsKey(param)) {
            map[NO_ID] = globalWeights.getOrDefault(param, 0f)
        }
        weightsById.forEach { id, mapForId ->
            if (mapForId.containsKey(param)) {
                map[id] = mapForId.getOrDefault(param, 0f)
            }
        }
        return FaceAdjustmentParamSnapshot(param, map)
    }
}

/*
 * Holds the global beauty params plus one param set per face key, with a cheap change-counter
 * comparison and a check that every set is at its defaults.
 */
package unnamed

import androidx.collection.IntObjectMap

data class FacialRemodelingRenderParam(
    val globalParams: FaceBeautyParams,
    val singleFaceParams: IntObjectMap<FaceBeautyParams>,
) {

    // Compares only the change counters of the global and per-face params, not their full contents.
    fun isEquivalentTo(other: FacialRemodelingRenderParam): Boolean {
        if (this === other) return true

        if (globalParams.changeCount != other.globalParams.changeCount) return false
        // Because the sizes match, checking only this map's keys against other is enough, and a
        // key missing from other returns false.
        if (singleFaceParams.size != other.singleFaceParams.size) return false

        singleFaceParams.forEach { id, param ->
            val otherParam = other.singleFaceParams[id] ?: return false
            if (param.changeCount != otherParam.changeCount) return false
        }

        return true
    }

    fun isValid(): Boolean {
        if (!globalParams.isDefault()) {
            return false
        }

        singleFaceParams.forEach { _, params ->
            if (!params.isDefault()) {
                return false
            }
        }

        return true
    }
}

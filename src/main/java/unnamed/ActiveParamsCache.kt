package unnamed

import androidx.collection.IntObjectMap
import androidx.collection.MutableObjectList
import androidx.collection.ObjectList

/**
 * Picks the faces that need a remodeling pass of their own: customized params whose values differ
 * from the default params.
 */
class ActiveParamsCache {

    /** The active faces among indices 0 until trackedFaceCount, in index order. */
    fun selectActiveParams(
        defaultParams: FaceBeautyParams,
        faceStates: IntObjectMap<SingleFaceParams>,
        trackedFaceCount: Int,
    ): ObjectList<SingleFaceParams> {
        val active = MutableObjectList<SingleFaceParams>()
        for (faceIndex in 0 until trackedFaceCount) {
            val state = faceStates[faceIndex] ?: continue
            if (isActive(state, defaultParams)) active.add(state)
        }
        return active
    }

    /** True when any face, tracked or not, is active. */
    fun hasActiveLocalParams(
        defaultParams: FaceBeautyParams,
        faceStates: IntObjectMap<SingleFaceParams>,
    ): Boolean = faceStates.any { _, state -> isActive(state, defaultParams) }

    private fun isActive(state: SingleFaceParams, defaultParams: FaceBeautyParams): Boolean =
        state.hasCustomizedParams && state.params != defaultParams
}

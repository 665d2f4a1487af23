/*
 * Holds global reshape parameters and per-body-part parameter maps, and can prune them to what
 * actually differs. A global value of 0 counts as unset, and a body value counts only where it
 * differs from the global one.
 */
package unnamed

import androidx.collection.IntFloatMap
import androidx.collection.IntObjectMap
import androidx.collection.MutableIntFloatMap
import androidx.collection.MutableIntObjectMap

data class ReshapeAllParamSnapshot(
    val globalParams: IntFloatMap,
    val bodyParams: IntObjectMap<IntFloatMap>
) {

    /**
     * Running this again on a compacted snapshot gives equal contents, because every dropped
     * global value was 0 and a missing key also reads as 0.
     */
    fun compact(): ReshapeAllParamSnapshot {
        return createPruned(globalParams, bodyParams)
    }

    companion object {

        /**
         * 只保留非零的全局参数，以及与全局参数不同的各部位参数。
         */
        fun createPruned(
            globalParams: IntFloatMap,
            bodyParams: IntObjectMap<out IntFloatMap>
        ): ReshapeAllParamSnapshot {
            return ReshapeAllParamSnapshot(
                globalParams = MutableIntFloatMap().apply {
                    globalParams.forEach { key, value ->
                        if (value != 0f) {
                            set(key, value)
                        }
                    }
                },
                bodyParams = MutableIntObjectMap<IntFloatMap>().apply {
                    bodyParams.forEach { bodyKey, paramMap ->
                        val compactedParams = MutableIntFloatMap().apply {
                            paramMap.forEach { paramKey, value ->
                                if (globalParams.getOrDefault(paramKey, 0f) != value) {
                                    set(paramKey, value)
                                }
                            }
                        }
                        // A body part with nothing left is left out entirely rather than kept as
                        // an empty map.
                        if (compactedParams.isNotEmpty()) {
                            set(bodyKey, compactedParams)
                        }
                    }
                }
            )
        }
    }
}

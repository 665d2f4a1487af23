/*
 * Pairs param with intensities keyed by body id, empty by default.
 */
package unnamed

import androidx.collection.IntFloatMap
import androidx.collection.emptyIntFloatMap

data class ReshapeParamSnapshot(
    val param: Int,

    val bodyIdToIntensity: IntFloatMap = emptyIntFloatMap()
)

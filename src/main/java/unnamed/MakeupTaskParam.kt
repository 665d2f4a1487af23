/*
 * Wraps an int-keyed map of MakeupConfig values as one task parameter.
 */
package unnamed

import androidx.collection.IntObjectMap
import com.ralbenex.makeup.sdk.config.MakeupConfig

data class MakeupTaskParam(val makeupConfigMap: IntObjectMap<MakeupConfig>)

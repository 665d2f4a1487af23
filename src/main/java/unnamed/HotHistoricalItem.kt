/*
 * Immutable history entry pairing a hot function type with its keyword.
 */
package unnamed

import androidx.compose.runtime.Immutable

@Immutable
data class HotHistoricalItem(val hotFuncType: String, override val keyWorld: KeyWorld) :
    HistoricalItem

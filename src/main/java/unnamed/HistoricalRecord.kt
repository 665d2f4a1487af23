package unnamed

import androidx.compose.runtime.Immutable

/** A recent search the user made. */
@Immutable
data class HistoricalRecord(override val keyWorld: KeyWorld.CollectHistory) : HistoricalItem {
    /** The searched text. */
    val record: String
        get() = keyWorld.text
}

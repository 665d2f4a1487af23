package unnamed

import androidx.annotation.StringRes

/** What a search-history chip stands for: a hot search or a search the user made. */
sealed interface KeyWorld {
    /** A hot search, titled by a string resource. */
    data class Hot(@StringRes val titleRes: Int) : KeyWorld

    /** A search the user made, as typed. */
    data class CollectHistory(val text: String) : KeyWorld {
        companion object {
            fun of(text: String): CollectHistory = CollectHistory(text)
        }
    }
}

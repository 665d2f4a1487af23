package unnamed

import com.telsatec.search.R

/** The hot-search tags the search page offers and their titles. */
object HotSearchKeys {
    @androidx.annotation.StringRes
    fun titleOf(tag: String): Int? = when (tag) {
        "Hot_Eliminate_Stains" -> R.string.search_hot_eliminate_stains
        "Hot_Crop" -> R.string.search_hot_crop
        "Hot_Repair" -> R.string.search_hot_repair
        "Hot_Replace_Background" -> R.string.search_hot_replace_background
        "Hot_Filters" -> R.string.search_hot_filters
        "Hot_Body_Refinement" -> R.string.search_hot_body_refinement
        "Hot_Facial_Beauty" -> R.string.search_hot_facial_beauty
        "Hot_Adjust_Color" -> R.string.search_hot_adjust_color
        else -> null
    }

    /** The chip of [tag]; a tag without a title shows as typed. */
    fun resolve(tag: String): KeyWorld = titleOf(tag)?.let { KeyWorld.Hot(it) } ?: KeyWorld.CollectHistory.of(tag)
}

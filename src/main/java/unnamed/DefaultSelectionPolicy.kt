package unnamed

import com.ralbenex.telsatec.morefeatures.MoreFeaturesAdapter
import com.ralbenex.commont.R as CommonR

/**
 * The featured-function menu behind [AbstractMediaSelector]: feature tags 0..9 (AI expand,
 * clarity restoration, super resolution, collage, beauty camera, AI hair, AI art, colorization,
 * video eraser, face mosaic) with the icons and names the more-features list shows for them.
 */
class DefaultSelectionPolicy : FunctionMenuSource<Int> {

    // Feature tags in menu order
    private val featureTags: List<Int> = (0..9).toList()

    private val items: List<NamedValue> = emptyList()

    fun findItem(tag: Int): NamedValue? = items.firstOrNull { it.value == tag }

    /** The more-features type of [tag], or -1 for the video eraser, which that list lacks. */
    private fun featureType(tag: Int): Int = when (tag) {
        0 -> 13
        1 -> 2
        2 -> 14
        3 -> 12
        4 -> 3
        5 -> 11
        6 -> 5
        7 -> 1
        9 -> 15
        else -> -1
    }

    override fun getIconRes(tag: Int): Int? = when (tag) {
        8 -> CommonR.drawable.ic_icon_video_eraser
        else -> MoreFeaturesAdapter.getImageRes(featureType(tag)).takeIf { it != -1 }
    }

    override fun getTitleRes(tag: Int): Int? = when (tag) {
        8 -> CommonR.string.function_video_erase
        else -> MoreFeaturesAdapter.getNameRes(featureType(tag)).takeIf { it != -1 }
    }

    override fun getItems(): List<Int> = featureTags

    override fun isSelectable(tag: Int): Boolean = items.any { it.value == tag }

    override fun isChecked(tag: Int): Boolean {
        val item = findItem(tag) ?: return false
        return AiConfig.SettingsStore.isUnseen(item)
    }

    override fun onSelect(tag: Int) {
        val item = findItem(tag) ?: return
        AiConfig.SettingsStore.markSeen(item)
    }
}

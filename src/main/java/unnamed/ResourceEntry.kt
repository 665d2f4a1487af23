package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color

class ResourceEntry(
    id: Int,
    @DrawableRes image: Int,
    title: String,
    costColor: Color,
    categoryName: String = title
) : AiEffectController(
    id = id,
    image = image,
    title = title,
    costColor = costColor,
    categoryName = categoryName
) {

    /**
     * tagId carries over, while the free-use flag is not copied and restarts as false.
     */
    override fun copyWith(title: String, description: String, iconRes: Int): BadgeItem {
        return ResourceEntry(
            id = tagId,
            image = iconRes,
            title = title,
            costColor = activeColor,
            categoryName = description
        )
    }

    /**
     * This is backed by EffectSettings, so every ResourceEntry reads and writes one shared count.
     */
    override fun getBaseCount(): Int = EffectSettings.aiDeleteTwoAvailableCounts

    override fun setBaseCount(baseCount: Int) {
        EffectSettings.aiDeleteTwoAvailableCounts = baseCount
    }

    private var freeEnabledValue: Boolean = false

    override val isFreeEnabled: Boolean
        get() = freeEnabledValue

    override fun setFreeEnabled(enabled: Boolean) {
        freeEnabledValue = enabled
    }
}

package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One makeup material in a material list (lipstick colour or style, blush, freckles): its id,
 * label, the picture its preview is rendered from, and its access type (free or locked).
 */
interface MaterialItemData {
    val id: String

    @get:StringRes
    val nameRes: Int

    @get:DrawableRes
    val iconRes: Int

    val accessType: Int
}

package unnamed

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * A command entry (reset, rotate, flip, ...) shown among the crop ratios; [actionType] says which.
 * It has no proportion of its own.
 */
class CropAction(
    val actionType: Int,
    @DrawableRes iconRes: Int,
    @StringRes private val labelRes: Int,
) : CropRatio(0f, 0f, iconRes) {
    override val type: Int = -1

    override fun label(context: Context): String = context.getString(labelRes)
}

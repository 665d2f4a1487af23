/*
 * A labelled icon with start and end times; endTime defaults to startTime and icon defaults to the
 * drawable resource id.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color

open class TimedIconSpec(
    val label: String,
    val startTime: Long,
    @DrawableRes val iconRes: Int,
    val endTime: Long = startTime
) {
    open val icon: Any = iconRes

    /** startTime holds the colour's packed Color.value. */
    fun colorValue(): Color = Color(startTime.toULong())
}

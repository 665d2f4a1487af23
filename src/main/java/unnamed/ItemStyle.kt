/*
 * An open, mutable set of optional display settings for one item; every field defaults to null,
 * and only minWidth cannot be reassigned.
 */
package unnamed

import androidx.annotation.ColorInt
import androidx.annotation.StringRes

open class ItemStyle(
    var icon: RoundedBorderDrawable? = null,
    @StringRes var titleRes: Int? = null,
    var text: CharSequence? = null,
    var textSize: Float? = null,
    @ColorInt var textColor: Int? = null,
    val minWidth: Int? = null,
    var lineSpacing: Float? = null,
    var lineHeight: Float? = null,
    var enabled: Boolean? = null,
)

/*
 * Extends ItemStyle with a string-resource title, a subtitle and an icon resource id. Every other
 * nullable styling argument passes unchanged to ItemStyle's constructor.
 */
package unnamed

import androidx.annotation.StringRes

class TextItem(
    @StringRes var titleRes2: Int? = null,
    var subtitle: CharSequence? = null,
    var iconRes: Int? = null,
    icon: RoundedBorderDrawable? = null,
    titleRes: Int? = null,
    text: CharSequence? = null,
    textSize: Float? = null,
    textColor: Int? = null,
    minWidth: Int? = null,
    lineSpacing: Float? = null,
    lineHeight: Float? = null,
    enabled: Boolean? = null
) : ItemStyle(icon, titleRes, text, textSize, textColor, minWidth, lineSpacing, lineHeight, enabled)

package unnamed

import android.graphics.Typeface
import android.text.Layout
import androidx.annotation.ColorInt

/**
 * Text styling a drawn text (such as [TextDrawable]) takes; each setter returns the styler for chaining.
 */
interface TextStyler {
    fun setTextColor(@ColorInt color: Int): TextStyler

    fun setAlignment2(alignment: Layout.Alignment): TextStyler

    fun setLetterSpacing2(letterSpacing: Float): TextStyler

    fun setSpacingAdd(spacingAdd: Float): TextStyler

    fun setTypeface(typeface: Typeface?): TextStyler

    fun setStrokeWidth6(mWidth: Float): TextStyler

    fun setStrokeColor(@ColorInt color: Int): TextStyler
}

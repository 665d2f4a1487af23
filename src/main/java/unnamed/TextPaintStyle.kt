/*
 * Holds text size, colour and typeface for a Paint, filled from a styled attribute array and
 * copied onto a Paint for drawing. The colour and size loaders fall back to the current field
 * values when the attribute is absent. applyTo writes this style to the paint, optionally saving
 * and restoring the paint's earlier values through the lazily created defaultStyle.
 */
package unnamed

import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import androidx.annotation.ColorInt
import androidx.annotation.StyleableRes

class TextPaintStyle(
    var textSize: Float = 10f,
    @ColorInt var color: Int = Color.BLACK,
    var typeface: Typeface? = null,
    var overrideEnabled: Boolean = false,
) {
    // With overrideEnabled, the paint's current values are saved into defaultStyle
    // before this style is applied and written back to the paint afterwards.
    fun applyTo(paint: Paint) {
        if (overrideEnabled) {
            copyFromPaint(paint, defaultStyle)
        }
        applyToPaint(paint)
        if (overrideEnabled) {
            copyToPaint(paint, defaultStyle)
        }
    }

    fun loadColor(array: TypedArray, @StyleableRes index: Int) {
        color = array.getColor(index, color)
    }

    fun loadTextSize(array: TypedArray, @StyleableRes index: Int) {
        textSize = array.getDimension(index, textSize)
    }

    fun loadTypeface(array: TypedArray, @StyleableRes index: Int) {
        val styleIndex = array.getInt(index, -1)
        // A negative or missing style index clears typeface to null instead of keeping the
        // previous value.
        typeface = styleIndex.takeUnless { it < 0 }?.let { Typeface.defaultFromStyle(it) }
    }

    fun applyToPaint(paint: Paint) = copyToPaint(paint, this)

    fun copyToPaint(paint: Paint, style: TextPaintStyle) {
        paint.textSize = style.textSize
        paint.color = style.color
        paint.typeface = style.typeface
    }

    fun copyFromPaint(paint: Paint, style: TextPaintStyle) {
        style.textSize = paint.textSize
        style.color = paint.color
        style.typeface = paint.typeface
    }

    /**
     * Created on first use and reused by every later applyTo, so it holds only the values saved by
     * the most recent call.
     */
    val defaultStyle: TextPaintStyle by lazy { TextPaintStyle() }
}

/*
 * An EditText that draws a suffix string just after its typed text and centers text plus suffix
 * horizontally by changing the left padding. setSuffix and setText both recompute that padding
 * from the view width and the measured width of text plus suffix. setSuffix retries after layout
 * while the width is still 0. onDraw paints the suffix with the color for the current drawable
 * state and a temporary alpha.
 */
package com.ralbenex.commont.widget.colorpicker.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import kotlin.math.roundToInt

open class SuffixEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatEditText(context, attrs) {

    private val clipBound by lazy(LazyThreadSafetyMode.NONE) { Rect() }

    /**
     * 在onDraw方法中绘制EditText的suffix
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val suffix = this.suffix
        // With empty text no suffix is drawn, so a hint is shown alone.
        if (text.isNullOrEmpty()) return
        val paint = paint

        //设置颜色
        suffixTextColor?.let {
            // If the current state has no entry in the list, the color falls back to 0, which is
            // transparent.
            val color = it.getColorForState(drawableState, 0)
            paint.setColor(color)
        }

        val currTextAlpha = paint.alpha
        paint.alpha = suffixTextAlpha
        // The first line's baseline is shifted by the clip top, and x is the text width plus left
        // padding, so the suffix sits right after single-line text.
        val bl = getLineBounds(0, null)
        canvas.getClipBounds(clipBound)
        //绘制文字
        canvas.drawText(
            suffix,
            getPaint().measureText(text.toString()) + paddingLeft,
            (clipBound.top + bl).toFloat(),
            paint
        )

        // Alpha is restored so the suffix alpha does not carry over to later drawing with this
        // paint.
        paint.alpha = currTextAlpha
    }

    var suffixTextColor: ColorStateList? = null

    private var suffix: String = ""

    /**
     * 控制后缀文本的透明度
     */
    var suffixTextAlpha: Int = 255

    /**
     * Sets the suffix string.
     */
    fun setSuffix(suffix: String) {
        this.suffix = suffix
        // Width is 0 before layout, so the call re-posts itself until a width exists.
        if (width == 0) {
            post { setSuffix(suffix) }
        } else {
            if (width != 0 && this.suffix.isNotEmpty()) {
                val textWidth = width.toFloat()
                val usedWidth = paint.measureText("$text$suffix")
                // For example, a width of 200 with 120 measured gives a left padding of 40. Text
                // wider than the view gives a negative value.
                val horizontalPadding = ((textWidth - usedWidth) / 2.0f).roundToInt()
                this.setPadding(horizontalPadding, paddingTop, paddingRight, paddingBottom)
            }
        }
    }

    /**
     * Overridden - recenters the text together with the suffix
     */
    override fun setText(sequence: CharSequence?, type: TextView.BufferType?) {
        super.setText(sequence, type)
        // Null text is measured as empty. Padding is left alone until the view has a width and a
        // suffix.
        if (width != 0 && suffix.isNotEmpty()) {
            val textWidth = width.toFloat()
            val usedWidth = paint.measureText("${sequence ?: ""}$suffix")
            val horizontalPadding = ((textWidth - usedWidth) / 2.0f).roundToInt()
            this.setPadding(horizontalPadding, paddingTop, paddingRight, paddingBottom)
        }
    }
}

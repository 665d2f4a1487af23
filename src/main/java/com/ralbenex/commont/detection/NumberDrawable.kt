/*
 * Draws a round badge with a centered number: filled with the color and white text when selected,
 * otherwise white with a colored ring and colored text. The text layout is measured lazily to fit
 * inside the ring and cached until the count, bounds or stroke width change. The selected flag
 * comes from the view state through onStateChange. Builder.selected is a separate flag that turns
 * the ring white only while the badge is also selected.
 */
package com.ralbenex.commont.detection

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.min
import kotlin.math.roundToInt

class NumberDrawable(builder: Builder) : ComposeDrawable<NumberDrawable>(builder) {

    constructor(context: Context) : this(Builder(context))

    private var count: Int = 0
    private var selected: Boolean = false
    private var textLayout: TextLayoutResult? = null
    private var color = Color.Black
    private var stroke = Stroke(width = 1.5.dp.toPx())
    override fun drawContent(drawScope: DrawScope): Unit = with(drawScope) {
        // The fill circle comes first so the ring and the text are painted over it.
        drawCircle(
            color = if (selected) color else Color.White,
        )
        // The ring turns white only when both the Builder flag and the view state are selected.
        drawCircle(
            color = if (isChecked() && selected) Color.White else color,
            style = stroke,
        )
        // Centers the cached layout inside the bounds.
        val x = (size.width - measuredLayout.size.width) / 2f // 文本x坐标
        val y = (size.height - measuredLayout.size.height) / 2f // 文本y坐标
        drawText(
            textLayoutResult = measuredLayout,
            topLeft = Offset(x, y),
            color = if (selected) Color.White else color
        )
    }

    private fun isChecked(): Boolean {
        // Copied to a local so the smart cast to Builder holds.
        val state = state
        return if (state is Builder) state.selected else false
    }

    private fun measureText(): TextLayoutResult {
        val annotatedString = AnnotatedString(count.toString())
        val textMeasure = state.textMeasurer
        val checkFontSize = 0.1.sp
        var fontSize =
            min(bounds.width(), bounds.height()).toSp()
        var textLayoutResult: TextLayoutResult
        // The text box is the shorter side minus the stroke width, never below 1 px; 40 px bounds
        // with a 4 px stroke give 36.
        val cl = (min(bounds.width(), bounds.height()) - stroke.width.roundToInt()).coerceAtLeast(1)
        val makeMin = Constraints(maxWidth = cl, maxHeight = cl)
        // 逐步缩小字号，直到文本不再溢出
        do {
            textLayoutResult = textMeasure.measure(
                text = annotatedString,
                style = TextStyle(
                    color = Color.White,
                    fontSize = fontSize
                ),
                maxLines = 1,
                constraints = makeMin
            )
            // Each pass shrinks the size by 10% (36sp, then 32.4, then 29.16); the loop stops once
            // the text fits or the size reaches 0.1sp.
            fontSize = (fontSize.value * 0.9f).sp
        } while (checkFontSize < fontSize && textLayoutResult.hasVisualOverflow)
        return textLayoutResult
    }

    /**
     * The layout is measured at most once between invalidations.
     */
    private val measuredLayout: TextLayoutResult get() = textLayout ?: measureText().also { textLayout = it }

    /**
     * Returns true only when the selection changes, so a redraw is requested only then.
     */
    override fun onStateChange(state: IntArray): Boolean {
        val selected = state.contains(android.R.attr.state_selected)
        if (selected != this.selected) {
            this.selected = selected
            return true
        }
        return false
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // New bounds change the fitting box, so the cached layout is dropped.
        textLayout = null
    }

    fun setColor(color: Color): NumberDrawable {
        if (this.color != color) {
            this.color = color
            invalidateSelf()
        }
        return this
    }

    fun setCount(
        count: Int
    ): NumberDrawable {
        if (this.count != count) {
            this.count = count
            textLayout = null
            invalidateSelf()
        }
        return this
    }

    fun setStrokeWidth(width: Dp): NumberDrawable {
        // An unchanged width keeps the cached layout and skips the redraw.
        if (this.stroke.width == width.toPx()) {
            return this
        }
        stroke = Stroke(width = width.toPx())
        textLayout = null
        invalidateSelf()
        return this
    }

    class Builder(context: Context) : ComposeDrawable.ComposeState<NumberDrawable>(context) {
        var selected: Boolean = false
        /**
         * The new drawable shares this Builder as its state, so the Builder's selected flag is
         * shared by all copies.
         */
        override fun copy(): NumberDrawable {
            return NumberDrawable(this)
        }

        override fun newDrawable(): Drawable {
            return this.copy()
        }
    }
}

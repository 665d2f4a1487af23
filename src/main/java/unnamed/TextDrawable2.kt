/*
 * Renders a Compose AnnotatedString through a platform Drawable, so text laid out by a Compose
 * TextMeasurer can be drawn wherever an Android Drawable is accepted. The layout is cached in
 * layoutResult, and the setters for size, text, style and maxLines drop that cache only when the
 * value actually changes. The next measureLayout call, from draw or from the intrinsic size
 * getters, rebuilds it. The draw method wraps the platform canvas in the Compose canvas and draw
 * scope held by canvasState, and applies any color filter through an offscreen layer.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asAndroidColorFilter
import androidx.compose.ui.graphics.asComposeColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize

class TextDrawable2(context: Context) : Drawable() {
    private var alpha = 0xFF
    private val canvasState = CanvasDrawState(context)
    /**
     * Mirrors the current bounds, and text is laid out to exactly this size, so a bounds change
     * invalidates the cached layout.
     */
    private var size = IntSize.Zero
        set(value) {
            if (field == value) return
            field = value
            layoutResult = null
        }
    var text: AnnotatedString = AnnotatedString("")
        set(value) {
            if (field == value) return
            field = value
            layoutResult = null
        }
    val plainText get() = text.text
    var style: TextStyle = TextStyle.Default
        set(value) {
            if (field == value) return
            field = value
            layoutResult = null
        }

    var maxLines: Int = Int.MAX_VALUE
        set(value) {
            if (field == value) return
            field = value
            layoutResult = null
        }

    private val measurer = TextMeasurer(
        createFontFamilyResolver(context),
        canvasState.density,
        canvasState.layoutDirection
    )

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        size = IntSize(bounds.width(), bounds.height())
    }

    override fun setAlpha(alpha: Int) {
        this.alpha = alpha
    }

    override fun setColorFilter(cf: android.graphics.ColorFilter?) {
        colorFilter = cf?.asComposeColorFilter()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int =
        PixelFormat.TRANSLUCENT

    /**
     * Constraints.fixed pins the layout to the bounds, so the intrinsic width and height equal the
     * bounds, for example 200 by 50, and are zero before any bounds are set.
     */
    override fun getIntrinsicWidth() = measureLayout().size.width

    override fun getIntrinsicHeight() = measureLayout().size.height

    fun setPlainText(value: String) {
        // Only the characters are compared, so an annotated text whose plain string matches is
        // kept along with its spans.
        if (text.text == value) return
        text = AnnotatedString(value)
    }

    private var layoutResult: TextLayoutResult? = null
    private fun measureLayout(): TextLayoutResult = layoutResult ?: measurer.measure(
        text = text,
        style = style,
        maxLines = maxLines,
        constraints = Constraints.fixed(size.width, size.height),
    ).also { layoutResult = it }

    private var colorFilter: ColorFilter? = null
    override fun draw(canvas: Canvas) {
        val size = Size(canvas.width.toFloat(), canvas.height.toFloat())
        val filter = colorFilter
        // A value of -1 marks that no layer was saved; with a filter, the whole text is drawn into
        // a layer whose paint applies the filter on restore.
        val saveCount = if (filter == null) -1 else canvas.saveLayer(
            null,
            android.graphics.Paint().apply { colorFilter = filter.asAndroidColorFilter() }
        )
        // Route the platform canvas through the Compose canvas and draw scope for this pass
        canvasState.canvasHolder.drawInto(canvas) {
            canvasState.drawScope.draw(canvasState.density, canvasState.layoutDirection, this, size) {
                canvasState.drawScope.drawText()
            }
        }
        if (saveCount >= 0) canvas.restoreToCount(saveCount)
    }

    private fun DrawScope.drawText() {
        // Color.Unspecified leaves the color to the style, and the 0 to 255 alpha becomes a
        // fraction, so 128 gives about 0.5.
        drawText(
            textLayoutResult = measureLayout(),
            color = Color.Unspecified,
            topLeft = Offset(bounds.left.toFloat(), bounds.top.toFloat()),
            alpha = alpha / 255f,
        )
    }

}

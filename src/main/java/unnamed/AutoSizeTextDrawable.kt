/*
 * Renders an AnnotatedString as an Android Drawable using Compose text layout. Text is measured
 * either directly with the style and maxLines or, when a TextSizer is given, at a font size the
 * sizer picks through the inner AutoSizeScope. The resulting TextLayoutResult is cached and shared
 * by the intrinsic size getters and draw until withConstraints changes the constraints. Drawing
 * wraps the platform Canvas in a Compose DrawScope and places the layout inside the bounds by the
 * configured Alignment.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.CanvasHolder
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.toOffset
import androidx.compose.ui.unit.toSize
import com.ralbenex.commont.drawable.TextAutoSizeLayoutScopeCompat
import kotlin.math.roundToInt

internal class AutoSizeTextDrawable(
    private val context: Context,
    private var text: AnnotatedString,
    private var style: TextStyle = TextStyle.Default,
    private var maxLines: Int = Int.MAX_VALUE,
    private var alignment: Alignment = Alignment.TopStart,
    private var constraints: Constraints = Constraints(),
    private var layoutInput: TextSizer? = null
) : Drawable() {
    /**
     * Null until the first measure; after that getLayout reuses it while layoutValid is true.
     */
    private var layoutResult: TextLayoutResult? = null
    private val density = Density(context)
    /**
     * Any configuration direction other than LTR is treated as right to left.
     */
    private val layoutDirection: LayoutDirection =
        if (context.resources.configuration.layoutDirection == android.view.View.LAYOUT_DIRECTION_LTR) {
            LayoutDirection.Ltr
        } else {
            LayoutDirection.Rtl
        }
    /**
     * The measurer, scope, canvas holder and draw scope are each built on first use and then
     * reused by every later layout and draw.
     */
    private val textMeasurer = lazy { TextMeasurer(createFontFamilyResolver(context), density, layoutDirection) }
    private val scopeCompat = lazy { AutoSizeScope() }
    /**
     * Starting true is harmless: the first getLayout still measures because layoutResult is null.
     */
    private var layoutValid = true
    private val canvasHolder = lazy { CanvasHolder() }
    private val drawScope = lazy { CanvasDrawScope() }


    override fun draw(canvas: Canvas) {
        val bounds = this.bounds
        drawLayout(canvas, bounds, alpha)
    }

    /**
     * Converts the stored 0..1 fraction back to 0..255, so setAlpha(128) stores about 0.502, which
     * reads back as 128.
     */
    override fun getAlpha() = (alpha * 255f).roundToInt().coerceIn(0, 255)

    /**
     * A fixed height (min equal to max) is reported directly; otherwise the text is laid out,
     * which also fills the cache that draw uses.
     */
    override fun getIntrinsicHeight() = if (constraints.hasFixedHeight) {
        constraints.maxHeight
    } else {
        getLayout(getScope()).size.height
    }

    override fun getIntrinsicWidth() = if (constraints.hasFixedWidth) {
        constraints.maxWidth
    } else {
        getLayout(getScope()).size.width
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun setAlpha(alpha: Int) = let {
        // Out-of-range inputs saturate at fully transparent or fully opaque.
        this.alpha = (alpha / 255f).coerceIn(0f, 1f)
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {}


    private var alpha: Float = 1f
    private fun layoutText(compat: TextAutoSizeLayoutScopeCompat): TextLayoutResult {
        val sizer = layoutInput
        return if (sizer == null) {
            measurer.measure(text, style, maxLines = maxLines, constraints = constraints)
        } else {
            // The sizer picks a font size for these constraints, and performLayout merges it into
            // the style before measuring.
            compat.performLayout(constraints, text, sizer.getFontSize(compat, constraints, text))
        }
    }

    private fun drawLayout(canvas: Canvas, rect: Rect, alpha: Float) {
        // Empty bounds draw nothing.
        if (rect.isEmpty) return
        val f1 = rect.left.toFloat()
        val f2 = rect.top.toFloat()
        val save = canvas.save()
        // Moving the origin to the bounds corner lets the alignment offset be computed from the
        // bounds size alone.
        canvas.translate(f1, f2)
        try {
            // CanvasHolder exposes the platform canvas as a Compose canvas so CanvasDrawScope can
            // draw into it.
            getCanvasHolder().drawInto(canvas) {
                val parentSize = rect.toIntSize()
                getDrawScope().draw(density, layoutDirection, this, parentSize.toSize()) {
                    // The layout is measured against constraints, not bounds, so the bounds only
                    // position the text and never reflow it.
                    drawTextResult(this, getLayout(getScope()), alpha, parentSize)
                }
            }
        } finally {
            // Runs in finally so the translation is undone even if drawing throws.
            canvas.restoreToCount(save)
        }


    }

    private fun drawTextResult(ds: DrawScope, tlr: TextLayoutResult, alpha: Float, parentSize: IntSize) {
        // For example, Alignment.Center with a 100x40 layout in 300x100 bounds gives offset (100,
        // 30).
        val offset = this.alignment.align(tlr.size, parentSize, ds.layoutDirection)
        ds.drawText(tlr, this.style.color, offset.toOffset(), alpha)
    }

    private fun getDrawScope() = drawScope.value

    private fun getScope() = scopeCompat.value

    private fun getCanvasHolder() = canvasHolder.value

    private fun getConstraints(): Constraints = constraints

    // Empty or negative bounds map to a zero size.
    private fun Rect.toIntSize(): IntSize {
        val width = width()
        val height = height()
        return if (width <= 0 || height <= 0) {
            IntSize.Zero
        } else {
            IntSize(width, height)
        }
    }

    private val measurer: TextMeasurer get() = textMeasurer.value

    // Reuses the cached layout until the constraints change.
    private fun getLayout(
        compat: TextAutoSizeLayoutScopeCompat
    ): TextLayoutResult = layoutResult?.takeIf { layoutValid } ?: let {
        layoutText(compat).also { result ->
            layoutResult = result
            layoutValid = true
        }
    }


    /**
     * Returns this for chaining; only a differing value clears the cache and requests a redraw, so
     * passing equal constraints does nothing.
     */
    fun withConstraints(constraints: Constraints): AutoSizeTextDrawable {
        val currentC = this.getConstraints()
        if (currentC != constraints) {
            this.constraints = constraints
            this.layoutValid = false
            invalidateSelf()
        }
        return this

    }

    /**
     * Delegating Density to the drawable's density lets a sizer convert between dp, sp and pixels
     * with the device's metrics.
     */
    inner class AutoSizeScope : TextAutoSizeLayoutScopeCompat, Density by this@AutoSizeTextDrawable.density {
        override fun performLayout(constraints: Constraints, string: AnnotatedString, fontSize: TextUnit): TextLayoutResult {
            // Only fontSize is set here, so merge keeps every other property of the drawable's
            // style.
            val textStyle = TextStyle(fontSize = fontSize)
            val mergedStyle = style.merge(textStyle)
            return measurer.measure(string, mergedStyle, maxLines = maxLines, constraints = constraints)
        }
    }
}

/*
 * Draws the shapes and shadows behind a bottom-sheet layout by running a framework Canvas through
 * the Compose DrawScope held in drawEnvironment. Both entry points wrap the canvas, then place
 * each shape at a view's position by translating the scope's transform, drawing and translating
 * back. Sheet shapes share one white fill paint carrying a shadow layer taken from the theme. In
 * the hidden state only the indicator outline is drawn, in its own colour. outlineProvider gives
 * views a rounded-rect outline using the theme's corner radius.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import androidx.compose.material3.SheetValue
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp

class SheetShadowDrawer(
    private val style: IndicatorTheme,
    private val drawEnvironment: CanvasDrawState
) {

    /**
     * Built once at construction with the density of that moment: blur radius is spacing in dp, x
     * offset 0, y offset trackHeight in dp. parseColor throws here when colorHex is not a valid
     * colour string.
     */
    private val shadowPaint: Paint = Paint().also { paint ->
        paint.asFrameworkPaint().apply {
            style = android.graphics.Paint.Style.FILL
            isAntiAlias = true
            color = Color.White.toArgb()
            with(drawEnvironment.density) {
                setShadowLayer(
                    this@SheetShadowDrawer.style.spacing.dp.toPx(),
                    0f,
                    this@SheetShadowDrawer.style.trackHeight.dp.toPx(),
                    android.graphics.Color.parseColor(this@SheetShadowDrawer.style.colorHex)
                )
            }
        }
    }

    fun drawShapeOutline(scope: DrawScope, view: View) {
        // The indicator is centred on the view horizontally and lowered by indicatorSpacing from
        // its top. Example: left 0, right 400 and a 32 dp width at density 2 give startX 200 - 32
        // = 168.
        val centerX = (view.left + view.right) / 2f
        val indicatorSize = ComposeJava.unpackDpSize(style.indicatorSize)
        val startY = view.top + with(scope) { style.indicatorSpacing.dp.toPx() }
        val startX = centerX - (with(scope) { indicatorSize.width.toPx() } / 2f)
        val outline = style.shape.createOutline(with(scope) { indicatorSize.toSize() }, scope.layoutDirection, scope)
        scope.drawContext.transform.translate(startX, startY)
        try {
            scope.drawOutline(
                outline,
                Color(style.color.toULong())
            )
        } finally {
            // Undoing the translation in finally keeps later drawing in this scope unshifted even
            // if drawOutline throws.
            scope.drawContext.transform.translate(-startX, -startY)
        }
    }


    fun drawBetweenViews(scope: DrawScope, view: View, peekedView: View?, peek: Int) {
        val left = view.left.toFloat()
        // The rect runs from the view's left and its top plus peek to peekedView's right and
        // bottom, or to the view's own edges when peekedView is null. Example: top 100, peek 40,
        // bottom 900 give top 140 and height 760.
        val top = view.top.toFloat() + peek
        val right = peekedView?.right?.toFloat() ?: view.right.toFloat()
        val bottom = peekedView?.bottom?.toFloat() ?: view.bottom.toFloat()
        val width = right - left
        val height = bottom - top
        drawShapeAt(
            scope = scope,
            x = left,
            y = top,
            size = Size(width, height),
            shape = style.rightShape
        )
    }

    fun drawViewShadow(scope: DrawScope, view: View?) {
        // A missing peeked view draws nothing; otherwise it gets leftShape at its own bounds.
        if (null == view) return
        val left = view.left.toFloat()
        val top = view.top.toFloat()
        val width = view.width.toFloat()
        val height = view.height.toFloat()
        drawShapeAt(
            scope = scope,
            x = left,
            y = top,
            size = Size(width, height),
            shape = style.leftShape
        )
    }

    fun drawWithSheetValue(
        canvas: Canvas,
        dstSize: Size,
        value: SheetValue,
        view: View,
        peekedView: View?,
        peek: Int,
    ) {
        val canvasHolder = drawEnvironment.canvasHolder
        canvasHolder.drawInto(canvas) {
            val drawScope = drawEnvironment.drawScope
            val density = drawEnvironment.density
            val layoutDirection = drawEnvironment.layoutDirection
            drawScope.draw(density, layoutDirection, this, dstSize) {
                drawEnvironment.drawScope.also { scope ->
                    when (value) {
                        // Hidden draws only the indicator over the existing canvas content. Every
                        // other state first fills the canvas with the background colour, then
                        // draws the sheet shape.
                        SheetValue.Hidden -> {
                            drawShapeOutline(scope, view)
                        }
                        else -> {
                            scope.drawContext.canvas.nativeCanvas.drawColor(Color(style.backgroundColor.toULong()).toArgb())
                            drawBetweenViews(scope, view, peekedView, peek)
                        }
                    }
                }
            }
        }
    }

    fun drawWithViews(
        canvas: Canvas,
        dstSize: Size,
        view: View,
        peekedView: View?,
    ) {
        val canvasHolder = drawEnvironment.canvasHolder
        canvasHolder.drawInto(canvas) {
            val drawScope = drawEnvironment.drawScope
            val density = drawEnvironment.density
            val layoutDirection = drawEnvironment.layoutDirection
            drawScope.draw(density, layoutDirection, this, dstSize) {
                drawEnvironment.drawScope.also { scope ->
                    drawPrimaryShadow(scope, view)
                    drawViewShadow(scope, peekedView)
                }
            }
        }
    }

    fun drawPrimaryShadow(scope: DrawScope, view: View) {
        val x = view.left.toFloat()
        val y = view.top.toFloat()
        val width = view.width.toFloat()
        val height = view.height.toFloat()
        drawShapeAt(
            scope = scope,
            x = x,
            y = y,
            size = Size(width, height),
            shape = style.cornerShape,
        )
    }

    fun drawShapeAt(
        scope: DrawScope,
        x: Float,
        y: Float,
        size: Size,
        shape: Shape
    ) {
        // Skips empty or inverted sizes; drawBetweenViews can produce these when peek pushes top
        // past bottom.
        if (size.width <= 0 || size.height <= 0) return

        val outline = shape.createOutline(size, scope.layoutDirection, scope)

        scope.drawContext.transform.translate(x, y)

        try {
            scope.drawContext.canvas.drawOutline(
                outline = outline,
                paint = shadowPaint
            )
        } finally {
            scope.drawContext.transform.translate(-x, -y)
        }
    }

    val outlineProvider: ViewOutlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            if (null != view && null != outline) {
                // The radius is converted from dp on each call, so it uses the density current at
                // that moment.
                val radiusPx = with(drawEnvironment.density) { style.cornerRadius.dp.toPx() }
                outline.setRoundRect(
                    0,
                    0,
                    view.width,
                    view.height,
                    radiusPx
                )
            }
        }
    }
}

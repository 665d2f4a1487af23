/*
 * Draws a background behind its content by delegating to a CacheDrawModifierNode, whose cached
 * draw is built from the view model's preview bitmap, overlay flag and background color. The first
 * match wins: a bitmap scaled to cover the bounds, then a checkerboard paint, then a solid color
 * fill, otherwise nothing. The checkerboard paint is cached by cell size and colors, and the
 * bitmap's matrix and bounds are reused fields that each cache build overwrites. updateConfig
 * swaps the settings and invalidates the cache, so the next draw rebuilds from the new values.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import androidx.annotation.ColorInt
import androidx.compose.ui.draw.CacheDrawModifierNode
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralbenex.puzzle.PuzzleViewModel

class ChessBoardPaintNode(
    private var viewModel: PuzzleViewModel,
    private var borderWidth: Dp = 7.dp,
    private var borderColor: Color = Color.White,
    private var fillColor: Color = Color(0xFFEDEEEF),
) : DelegatingNode() {

    /**
     * Created only on first use by a bitmap draw, then reused for every later bitmap draw.
     */
    private val paintLazy = lazy(::createPaint)

    /**
     * Holds one entry only, so a change in cell size or either color replaces it.
     */
    private var cachedPaint: ChessBoarPaintCache? = null
    private data class ChessBoarPaintCache(
        val paint: Paint,
        val pixelSize: Int,
        @ColorInt val color1: Int,
        @ColorInt val color2: Int,
    )

    /**
     * Written while the cache is built and read by each later draw, so a draw always uses the
     * matrix from the latest build.
     */
    private val bitmapMatrix = Matrix()

    /**
     * Starts as the bitmap's own rectangle and is then overwritten in place with its mapped,
     * fitted rectangle.
     */
    private val bitmapBounds = RectF()
    private val canvasBounds = RectF()


    private val lazyPaint: Paint by paintLazy

    fun updateConfig(
        viewModel: PuzzleViewModel,
        borderWidth: Dp = 7.dp,
        borderColor: Color = Color.White,
        fillColor: Color = Color(0xFFEDEEEF),
    ) {
        this@ChessBoardPaintNode.viewModel = viewModel
        this@ChessBoardPaintNode.borderWidth = borderWidth
        this@ChessBoardPaintNode.borderColor = borderColor
        this@ChessBoardPaintNode.fillColor = fillColor
        // Without this, the cached draw result would keep the old border and fill values until
        // something else invalidated it.
        cacheDrawNode.invalidateDrawCache()
    }

    private val cacheDrawNode = CacheDrawModifierNode { buildDrawResult() }

    init {
        // Attaches the cache node so its draw runs as part of this node.
        delegate(cacheDrawNode)
    }

    private fun CacheDrawScope.buildDrawResult(): DrawResult {
        val drawBitmap = viewModel.previewBitmap.value
        val overlay = viewModel.overlayFlag.value
        val bgColor = viewModel.backgroundColor.value

        // A bitmap beats the overlay flag, and the overlay beats the background color, even when
        // several are set.
        return when {
            drawBitmap != null -> drawBitmapOnCache(drawBitmap)

            overlay -> drawPaintWithCache()

            bgColor != Color.Transparent -> drawColorFill(bgColor)

            else -> drawEmpty()
        }
    }

    private fun CacheDrawScope.drawBitmapOnCache(bitmap: Bitmap): DrawResult {

        bitmapBounds.set(
            0f,
            0f,
            bitmap.width.toFloat(),
            bitmap.height.toFloat()
        )
        canvasBounds.set(
            0f,
            0f,
            size.width,
            size.height
        )
        // 基准矩阵
        // 计算默认位置（可能不会铺满容器）
        bitmapMatrix.setRectToRect(bitmapBounds, canvasBounds, Matrix.ScaleToFit.CENTER)

        // 基于bitmapBounds将默认位置的bitmap矩形
        // 映射到 bitmapBounds
        bitmapMatrix.mapRect(bitmapBounds)

        // Taking the larger ratio makes the fitted rectangle cover the canvas, cropping overflow:
        // a 200x100 bitmap on a 100x100 canvas fits to 100x50, the scale is max(1, 2) = 2, and it
        // ends at 200x100 around the center.
        val scale =
            (canvasBounds.width() / bitmapBounds.width()).coerceAtLeast(canvasBounds.height() / bitmapBounds.height())
        // 应用在目标矩阵上postConcat
        bitmapMatrix.postScale(scale, scale, canvasBounds.centerX(), canvasBounds.centerY())

        return onDrawBehind { drawBitmapLayer(bitmap, this) }
    }

    private fun obtainPaint(pixelSize: Int, @ColorInt color1: Int, @ColorInt color2: Int): Paint {
        cachedPaint?.let {
            // All three keys must match for reuse, so any change creates a new paint.
            if (it.pixelSize == pixelSize && it.color1 == color1 && it.color2 == color2) {
                return it.paint
            }
        }

        return BitmapGenerator.createChesspaint(pixelSize, color1, color2).also {
            cachedPaint = ChessBoarPaintCache(it, pixelSize, color1, color2)
        }
    }

    private fun CacheDrawScope.drawPaintWithCache(): DrawResult {

        // The border width in pixels becomes the checker cell size.
        val pixelSizeProvider = borderWidth.roundToPx()
        val bColor = borderColor.toArgb()
        val fillColor = fillColor.toArgb()

        val paint = obtainPaint(pixelSizeProvider, bColor, fillColor)

        return onDrawBehind { drawPaintFill(paint, this) }
    }

    private fun CacheDrawScope.drawColorFill(color: Color): DrawResult = onDrawBehind {
        drawFillRect(color, this)
    }

    private fun CacheDrawScope.drawEmpty(): DrawResult = onDrawBehind { noOpDraw(this) }

    private companion object {
        private fun createPaint() = PaintHelper.newPaint()

        private fun drawFillRect(color: Color, drawScope: DrawScope) {
            drawScope.drawRect(color)
        }

        private fun drawPaintFill(paint: Paint, drawScope: DrawScope) {
            // drawPaint fills the whole clip instead of a computed rectangle.
            drawScope.drawContext.canvas.nativeCanvas.drawPaint(paint)
        }

        private fun noOpDraw(drawScope: DrawScope) {}
    }

    private fun drawBitmapLayer(bitmap: Bitmap, drawScope: DrawScope) {
        drawScope.drawContext.canvas.nativeCanvas.drawBitmap(bitmap, bitmapMatrix, lazyPaint)
    }
}

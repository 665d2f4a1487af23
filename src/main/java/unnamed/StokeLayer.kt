/*
 * Draws a layer's image with an optional outline. applyResult stores the outline and rebuilds the
 * matrix that shrinks the image; setEffectId picks the stroke effect, with -1 meaning none.
 * drawContent needs both to draw the outline path and then the shrunk image; otherwise it draws
 * the image as is. Mirroring, clip, offset and alpha come from the providers on each draw.
 */
package unnamed

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import androidx.compose.ui.graphics.asAndroidPathEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect

/**
 * The stroke tool's image with its outline: once an outline is applied and an effect chosen, the
 * image shrinks inside its own bounds by the outline's padding and width, and the outline is drawn
 * along the image's original contour around it.
 */
class StokeLayer(
    image: ImageWrapper,
    private val mirrored: () -> Boolean,
    private val clipRectProvider: () -> IntRect,
    private val offsetProvider: () -> IntOffset,
    private val alphaProvider: () -> Int,
) : BaseDrawProxy(image) {

    private var outline: StokeOutline? = null
    private var effectId: Int = -1
    private val matrix = Matrix()
    private val strokeCache by lazy { StrokeEffectCache() }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }

    fun applyResult(result: StokeOutline?) {
        // The same outline object skips the rebuild; a new or null outline recomputes the matrix.
        if (outline === result) return
        outline = result
        updateMatrix()
    }

    fun setEffectId(id: Int) {
        effectId = id
    }

    fun stroke(): StokeOutline? = outline

    /** True when drawing shows an outline. */
    fun hasStroke(): Boolean = effectId != -1 && outline != null

    /** Where the image sits inside the layer once it has shrunk for the outline. */
    fun matrix(): Matrix = matrix

    fun mapRect(rect: RectF) {
        matrix.mapRect(rect)
    }

    fun drawTo(canvas: Canvas) {
        drawAt(canvas, 0f, 0f, null)
    }

    private fun updateMatrix() {
        val current = outline
        if (current == null || width <= 0 || height <= 0) {
            matrix.reset()
            return
        }
        val src = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val dst = RectF(src)
        // A 200x100 layer with padding 5 and width 10 insets by 15 to a 170x70 rect; CENTER scales
        // by min(0.85, 0.7) = 0.7, giving 140x70 centred there.
        val inset = current.padding() + current.texture().width
        dst.inset(inset, inset)
        // An inset of at least half a side empties dst, and the image then stays unscaled.
        if (dst.isEmpty) {
            matrix.reset()
            return
        }
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER)
    }

    override fun drawContent(canvas: Canvas, paint: Paint?) {
        val flip = mirrored()
        val count = canvas.save()
        // Flips horizontally around the x of the offset point; the saved count undoes this in
        // finally, also on the early return.
        if (flip) {
            val point = offsetProvider()
            canvas.scale(-1f, 1f, point.x.toFloat(), point.y.toFloat())
        }
        try {
            val current = outline
            if (current == null || effectId == -1) {
                drawLayer(canvas, paint)
                return
            }
            val clip = clipRectProvider()
            canvas.clipRect(clip.left.toFloat(), clip.top.toFloat(), clip.right.toFloat(), clip.bottom.toFloat())
            val stroke = strokeCache.getStroke(effectId, current.texture())
            strokePaint.strokeWidth = stroke.width
            strokePaint.strokeMiter = stroke.miter
            strokePaint.pathEffect = stroke.pathEffect?.asAndroidPathEffect()
            strokePaint.color = current.color.toArgb()
            // Scales the colour's alpha by the layer alpha: colour alpha 255 with layer alpha 128
            // gives 128.
            strokePaint.alpha = alphaProvider().coerceIn(0, 255) * strokePaint.alpha / 255
            // Soft outlines get a blur of an eighth of their width.
            strokePaint.maskFilter = if (current.soft && stroke.width > 0f) {
                BlurMaskFilter(stroke.width / 8f, BlurMaskFilter.Blur.NORMAL)
            } else {
                null
            }
            // The path is drawn before concat, so it keeps the unscaled contour while only the
            // image shrinks inside it.
            canvas.drawPath(current.path, strokePaint)
            canvas.concat(matrix)
            drawLayer(canvas, paint)
        } finally {
            canvas.restoreToCount(count)
        }
    }

    private fun drawLayer(canvas: Canvas, paint: Paint?) {
        val layerPaint = paint ?: Paint(Paint.FILTER_BITMAP_FLAG)
        // The caller's paint gets its alpha back after drawing, so a shared paint is left as it
        // was.
        val previousAlpha = layerPaint.alpha
        layerPaint.alpha = alphaProvider()
        layer.drawAt(canvas, 0f, 0f, layerPaint)
        layerPaint.alpha = previousAlpha
    }
}

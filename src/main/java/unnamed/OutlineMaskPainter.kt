/*
 * Draws a bitmap layer with an optional outline stroke around it, optionally mirrored horizontally
 * around a supplied point. When a successful outline result and a mask index are both set, the
 * stroke is drawn inside a supplied clip rect. The layer is then drawn through `matrix`, which
 * shrinks it inward by the stroke width plus padding. `setMaskState` recomputes that matrix only
 * when the state changes. Stroke, blur and alpha come from caches and provider lambdas read on
 * each draw.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import androidx.annotation.FloatRange
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.CanvasHolder
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import com.telsatec.oneclickcutout.controller.stoke.outline.OutlinePainter

class OutlineMaskPainter(
    private val layer: BaseBitmapDrawable,
    private val mirrored: Boolean = false,
    private val clipRectProvider: () -> IntRect,
    private val offsetProvider: () -> IntOffset,
    private val alphaProvider: () -> Int,
) : ScaledClipPainter(layer) {
    private var mask: LayerState? = null
    /**
     * -1 means no index is set, and both `drawContent` and `hasOutline` then skip the outline.
     */
    private var maskIndex: Int = -1
    val paint by lazy { Paint().apply { style = PaintingStyle.Stroke } }
    private val canvasHolder by lazy { CanvasHolder() }
    val strokeCache by lazy { StrokeEffectCache() }
    private val blurCache by lazy { BlurFilterCache() }
    /**
     * Fixed at construction and passed as the brush size, so it does not follow later layer
     * resizes.
     */
    private val layerSize = Size(layer.width.toFloat(), layer.height.toFloat())
    private val matrix = Matrix()

    private fun updateMatrix() {
        val state = mask
        // With no state the matrix becomes identity, so the layer draws unscaled.
        if (state == null) {
            matrix.reset()
            return
        }

        val maskValue = state.request()
        val strokeWidth = maskValue.strokeValue().getWidth()
        val strokePad = maskValue.getDistanceValue()
        val src = RectF(
            0f,
            0f,
            maskValue.getBitmap().width.toFloat(),
            maskValue.getBitmap().height.toFloat(),
        )

        val dst = RectF(src)
        val inset = strokePad + strokeWidth
        dst.inset(inset, inset)

        // Example: a 200x100 bitmap with stroke 4 and padding 6 gives inset 10 and dst
        // (10,10,190,90). CENTER keeps the aspect ratio with scale min(0.9, 0.8) = 0.8, so the
        // layer becomes 160x80 placed at x 20..180, y 10..90.
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER)

        // Logs with the caller's settings and restores the previous ones afterwards
        val logger = DebugLog.instance
        val depth = logger.config().depth()
        val offset = logger.config().offset()
        if (!logger.config().isEnabled()) {
            return
        }
        val previousDepth: Int
        val previousOffset: Int
        synchronized(logger.config()) {
            previousDepth = logger.config().depth()
            previousOffset = logger.config().offset()
        }
        logger.config().setDepth(depth)
        logger.config().setOffset(offset)
        try {
            DebugLog.print("updateMatrix srcRect=$src dstRect=$dst inset=$inset imageMatrix=$matrix", maskValue, state)
        } finally {
            // Restores the earlier settings only if nobody changed depth or offset during the
            // print.
            synchronized(logger.config()) {
                if (logger.config().depth() == depth && logger.config().offset() == offset) {
                    logger.config().setDepth(previousDepth)
                    logger.config().setOffset(previousOffset)
                }
            }
        }
    }

    override fun drawContent(canvas: Canvas, nativePaint: android.graphics.Paint?) {
        // Every exit path below must call a matching `restore` for this `save`.
        if (mirrored) {
            canvas.save()
            val point = offsetProvider()
            canvas.scale(-1f, 1f, point.x.toFloat(), point.y.toFloat())
        }

        val outline = (mask as? OutlineSuccessResult)?.getOutlinePainter()
        // The fallback draws only the plain layer, with no clip and no matrix.
        if (outline == null || maskIndex == -1) {
            drawLayer(canvas, nativePaint)
            if (mirrored) {
                canvas.restore()
            }
            return
        }

        val clipRect = clipRectProvider()

        applyStroke(paint, outline)
        val count = canvas.save()
        canvas.clipRect(
            clipRect.left,
            clipRect.top,
            clipRect.right,
            clipRect.bottom,
        )

        try {
            // The outline is drawn before the matrix is applied, so it stays in layer coordinates.
            // The shrunken layer then draws on top of it.
            canvasHolder.drawInto(canvas) {
                drawOutline(outline.outlineValue(), paint)
            }
            canvas.concat(matrix)
            drawLayer(canvas, nativePaint)
        } finally {
            // Undoes both the clip and the matrix, even when drawing throws.
            canvas.restoreToCount(count)
        }

        if (mirrored) {
            canvas.restore()
        }
    }

    fun applyStroke(paint: Paint, painter: OutlinePainter) {
        val stroke = strokeCache.getStroke(maskIndex, painter.strokeValue())
        // A soft stroke gets a blur of radius width/8, so width 16 gives 2. Otherwise the mask
        // filter is cleared so an earlier blur does not carry over.
        val effect = if (painter.isSoftValue() && stroke.width > 0f) {
            blurCache.getFilter(stroke.width / 8f)
        } else {
            null
        }

        (paint.asFrameworkPaint()).maskFilter = effect

        paint.applyPaintState(
            size = layerSize,
            brush = painter.brush,
            strokeWidth = stroke.width,
            miter = stroke.miter,
            cap = stroke.cap,
            join = stroke.join,
            effect = stroke.pathEffect,
            alpha = (alphaProvider().toFloat() / 255f).coerceIn(0f, 1f),
            filter = null,
            blendMode = BlendMode.SrcOver,
            quality = FilterQuality.Low,
        )
    }

    fun Paint.applyPaintState(
        size: Size,
        brush: Brush?,
        strokeWidth: Float,
        miter: Float,
        cap: StrokeCap,
        join: StrokeJoin,
        effect: PathEffect?,
        @FloatRange(from = 0.0, to = 1.0) alpha: Float,
        filter: ColorFilter?,
        blendMode: BlendMode,
        quality: FilterQuality = DrawScope.DefaultFilterQuality,
    ) {
        // With a brush, the brush applies the alpha itself. Each setter below runs only when the
        // value differs.
        if (brush != null) {
            brush.applyTo(size, this, alpha)
        } else if (this.alpha != alpha) {
            this.alpha = alpha
        }

        if (colorFilter != filter) {
            colorFilter = filter
        }

        if (this.blendMode != blendMode) {
            this.blendMode = blendMode
        }

        if (strokeWidth != this.strokeWidth) {
            this.strokeWidth = strokeWidth
        }

        if (miter != this.strokeMiterLimit) {
            this.strokeMiterLimit = miter
        }

        if (this.strokeCap != cap) {
            this.strokeCap = cap
        }

        if (this.strokeJoin != join) {
            this.strokeJoin = join
        }

        if (pathEffect != effect) {
            pathEffect = effect
        }

        if (filterQuality != quality) {
            filterQuality = quality
        }
    }

    fun drawLayer(canvas: Canvas, nativePaint: android.graphics.Paint?) {
        // The paint's alpha is borrowed for this draw and then restored. A null paint gets no
        // provider alpha.
        val previousAlpha = nativePaint?.alpha ?: 255
        nativePaint?.alpha = alphaProvider()

        layer.draw(canvas, nativePaint)
        nativePaint?.alpha = previousAlpha
    }

    fun drawOutlineOnly(canvas: Canvas) {
        // Unlike `drawContent`, this ignores `maskIndex` and applies no clip or mirroring.
        val outline = (mask as? OutlineSuccessResult)?.getOutlinePainter() ?: return
        applyStroke(paint, outline)
        canvasHolder.drawInto(canvas) {
            drawOutline(outline.outlineValue(), paint)
        }
    }

    /**
     * Returns the live matrix that `updateMatrix` mutates, not a copy.
     */
    fun getMatrix(): Matrix {
        return matrix
    }

    fun getMaskState(): OutlineRequest? {
        return mask?.request()
    }

    fun getMaskIndex(): Int {
        return maskIndex
    }

    fun hasOutline(): Boolean {
        if (maskIndex == -1) return false
        val outline = (mask as? OutlineSuccessResult)?.getOutlinePainter()
        return outline != null
    }

    fun mapRect(rect: RectF) {
        matrix.mapRect(rect)
    }

    /**
     * Returns the previous state. An equal state leaves the matrix untouched.
     */
    fun setMaskState(state: LayerState?): LayerState? {
        val previous = mask
        if (previous == state) return previous

        mask = state
        updateMatrix()
        return previous
    }

    /**
     * Changing the index does not recompute the matrix.
     */
    fun setMaskIndex(index: Int) {
        if (maskIndex == index) return
        maskIndex = index
    }
}

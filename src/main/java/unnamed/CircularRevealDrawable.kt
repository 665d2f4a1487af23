/*
 * Draws a wrapped layer through the current matrix of a 3D flip animation, optionally masked by a
 * bitmap, and drives that animation by posting a tick runnable on the host scheduler.
 * startAnimation sets the pivot and degree range and posts the tick. Each tick pulls a new
 * transformation, invalidates the host and reposts itself while the animation runs. The draw paths
 * read transformation, scale paint alpha by baseAlpha, and choose plain, SRC_IN or DST_OUT masked
 * drawing from bitmapSource and isSrcInMode.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.animation.Transformation
import androidx.annotation.IntRange
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.PaintCompat
import androidx.core.graphics.createBitmap
import kotlin.math.roundToInt

class CircularRevealDrawable(
    private val context: Context,
    private val host: Scheduler,
    layer: ImageWrapper = EmptyLayer.EMPTY,
    private val enabled: () -> Boolean = { false },
) : ScaledClipPainter(layer) {

    var rectSource: RectSource? = null
    var bitmapSource: GenerationCachedString? = null
        private set
    // Toggled by each startAnimation: false means the next run turns 0 to 180 degrees, true means
    // 180 to 360; resetAnimation sets it back to false.
    var reversed: Boolean = false
    // Written by each tick from the animator's result, so it stays true until the animation
    // reports its end; startAnimation ignores calls while it is true.
    var running = false

    // Copy of basePaint reused by drawInternal, so its alpha and blend changes never touch
    // basePaint itself.
    private var cachedPaint: Paint? = null

    private val basePaint: Paint by lazy { PaintHelper.newPaint() }

    // Multiplier applied to every incoming alpha in scaleAlpha; 255 leaves alpha unchanged.
    @IntRange(from = 0, to = 255)
    var baseAlpha = 255


    private val animator: Flip3DAnimation by lazy {
        Flip3DAnimation(context = context, fromDegrees = 0f, toDegrees = 180f).also {
            it.duration = 500L
        }
    }

    val srcInXfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    val dstOutXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    // Chooses the mask mode in drawMasked: true keeps the layer only where the mask has pixels,
    // false cuts the mask's shape out of the layer.
    var isSrcInMode: Boolean = true

    private val tickRunnable: Runnable by lazy {
        Runnable {
            // getTransformation fills transformation for the current time and returns false once
            // the animation is over, which stops the repost below.
            this.running = animator.getTransformation(
                /* currentTime */ System.currentTimeMillis(),
                /* outTransformation */ transformation
            )
            invalidateHost()
            if (running) {
                postTickDelayed(
                    /* runnable */ tickRunnable,
                    /* delayMillis */ 10L
                )
            }
        }
    }

    private fun postTickDelayed(runnable: Runnable, delayMillis: Long) {
        host.schedule(runnable, delayMillis)
    }

    private fun removeTick(runnable: Runnable) {
        host.cancel(runnable)
    }

    fun setBitmap(maskBitmap: Bitmap) {
        // Reuses the existing source when there is one; otherwise creates it with no name set.
        bitmapSource?.setBitmap(maskBitmap) ?: run {
            bitmapSource = GenerationCachedString(maskBitmap)
        }
    }

    fun setBitmapName(name: String?) {
        // Does nothing until a bitmap has created bitmapSource.
        bitmapSource?.setCachedValue(name)
    }

    fun setBitmapAndName(name: String?, maskBitmap: Bitmap?) {
        // A null bitmap drops the source entirely, so mask and name are both cleared.
        if (maskBitmap == null) {
            bitmapSource = null
        } else if (bitmapSource == null) {
            setBitmap(maskBitmap)
            setBitmapName(name)
        } else {
            // recycleOldBitmap = false leaves the previous bitmap unrecycled.
            bitmapSource!!.updateBitmap(
                newBitmap = maskBitmap,
                newCachedValue = name,
                recycleOldBitmap = false,
            )
        }
    }

    private fun invalidateHost() {
        host.invalidate()
    }

    // Scales an alpha by baseAlpha: 0 stays 0, 255 returns baseAlpha directly, and 128 with
    // baseAlpha 200 gives 128 / 255 * 200 = 100.4, rounded to 100 and clamped to 0..255.
    fun scaleAlpha(targetAlpha: Int): Int {
        if (targetAlpha == 0) return targetAlpha
        val base = baseAlpha
        return when (targetAlpha) {
            255 -> base
            else -> ((targetAlpha.toFloat() / 255f) * base)
                .roundToInt()
                .coerceIn(0, 255)
        }
    }

    // Returns the flip to its unrotated pose: cancels the animator, posts one tick so the host
    // redraws, and reapplies a 0-to-0 degree rotation about the drawable's center into
    // transformation.
    fun resetAnimation() {
        this.reversed = false
        animator.cancel()
        postTickDelayed(tickRunnable, 0L)
        animator.setDegreesAndPivot(
            0f,
            0f,
            this@CircularRevealDrawable.width / 2f,
            this@CircularRevealDrawable.height / 2f
        )
        animator.reapply(transformation)
    }

    fun startAnimation() {
        if (running) {
            return
        }
        // The pivot is the center of rectSource's current rect, or the drawable's center when
        // there is no source or no rect.
        val rect = rectSource?.getCurrentRect()
        val cx = rect?.center?.x?.toFloat() ?: this.width / 2f
        val cy = rect?.center?.y?.toFloat() ?: this.height / 2f

        if (reversed) {
            animator.setDegreesAndPivot(180f, 360f, cx, cy)
        } else {
            animator.setDegreesAndPivot(0f, 180f, cx, cy)
        }
        this.reversed = !reversed
        animator.start()
        // Removing first leaves a single pending tick, so frames are not posted twice.
        removeTick(tickRunnable)
        postTickDelayed(tickRunnable, 0L)
    }

    fun drawWithTransform(canvas: Canvas, targetAlpha: Int, basePaint: Paint) {
        // Save and restoreToCount keep the animation matrix from reaching later drawing, even if
        // drawing throws.
        val matrix: Matrix = transformation.matrix

        val saved = canvas.save()
        canvas.concat(matrix)
        try {
            drawBitmapOrContent(
                canvas = canvas,
                targetAlpha = targetAlpha,
                basePaint = basePaint
            )
        } finally {
            canvas.restoreToCount(saved)
        }
    }

    override fun drawWithMatrix(canvas: Canvas, targetMatrix: Matrix, paint: Paint?) {
        val basePaint = paint ?: this.basePaint
        // The alpha is scaled for this draw only and then put back, so the caller's paint keeps
        // its value.
        val sa = scaleAlpha(basePaint.alpha)
        val current = basePaint.alpha
        basePaint.alpha = sa
        layer.draw(canvas, targetMatrix, basePaint)
        basePaint.alpha = current
    }

    fun drawWithPaint(canvas: Canvas, tempPaint: Paint) {
        val sa = scaleAlpha(tempPaint.alpha)
        val current = tempPaint.alpha
        tempPaint.alpha = sa
        layer.draw(canvas, tempPaint)
        tempPaint.alpha = current
    }

    // Draws the layer offscreen, then the mask with DST_OUT at full alpha, erasing the layer
    // wherever the mask is opaque; restoring composites the result. The paint is left at alpha 255
    // with no blend mode.
    fun drawDstOutMask(
        canvas: Canvas,
        alpha: Int,
        paint: Paint,
        targetBitmap: Bitmap,
    ) {
        val sc = saveLayerForMask(canvas, paint)

        paint.alpha = alpha
        layer.draw(canvas, paint)

        paint.alpha = 255
        PaintCompat.setBlendMode(paint, BlendModeCompat.DST_OUT)
        canvas.drawBitmap(targetBitmap, 0.0f, 0.0f, paint)

        PaintCompat.setBlendMode(paint, null)

        canvas.restoreToCount(sc)
    }

    fun drawMasked(
        canvas: Canvas,
        alpha: Int,
        paint: Paint,
        targetBitmap: Bitmap,
    ) {
        if (isSrcInMode) {
            drawSrcInMasked(
                canvas = canvas,
                alpha = alpha,
                paint = paint,
                targetBitmap = targetBitmap
            )
        } else {
            drawDstOutMask(
                canvas = canvas,
                alpha = alpha,
                paint = paint,
                targetBitmap = targetBitmap
            )
        }
    }

    // Draws the mask at full alpha offscreen, then the layer with SRC_IN so it shows only where
    // the mask has pixels; the paint is left at alpha with no blend mode.
    fun drawSrcInMasked(
        canvas: Canvas,
        alpha: Int,
        paint: Paint,
        targetBitmap: Bitmap,
    ) {
        val sc = saveLayerForMask(canvas, paint)

        paint.alpha = 255
        canvas.drawBitmap(targetBitmap, 0.0f, 0.0f, paint)

        paint.alpha = alpha
        PaintCompat.setBlendMode(paint, BlendModeCompat.SRC_IN)
        layer.draw(canvas, paint)
        PaintCompat.setBlendMode(paint, null)

        canvas.restoreToCount(sc)
    }

    // Returns null for an empty layer or a size of zero or less; otherwise an ARGB_8888 bitmap of
    // width by height holding one drawInternal pass.
    fun renderToBitmap(withTransform: Boolean): Bitmap?  {
        if (layer is EmptyLayer) return null
        val width = this.width
        val height = this.height
        if (width <= 0 || height <= 0) return null

        val bitmap = createBitmap(
            width = width,
            height = height,
            config = Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawInternal(canvas, withTransform)
        return bitmap
    }

    fun drawInternal(canvas: Canvas, withTransform: Boolean) {
        if (layer is EmptyLayer) return
        val w = width
        val h = height
        if (w <= 0 || h <= 0) return

        // Created from basePaint on first use and reset to alpha 255 and no xfermode on each call,
        // since the mask paths leave the paint's alpha changed.
        val basePaint = this.cachedPaint
            ?: Paint(basePaint).also {
                cachedPaint = it
            }
        basePaint.alpha = 255
        basePaint.xfermode = null

        val targetAlpha = 255
        if (withTransform) {
            drawWithTransform(
                canvas = canvas,
                targetAlpha = targetAlpha,
                basePaint = basePaint
            )
        } else {
            drawBitmapOrContent(
                canvas = canvas,
                targetAlpha = targetAlpha,
                basePaint = basePaint
            )
        }
    }

    // A hidden image draws nothing; the renderer shows it again on reset.
    private var visible = true

    fun setVisible(visible: Boolean) {
        this.visible = visible
        invalidateHost()
    }

    override fun drawContent(canvas: Canvas, localBasePaint: Paint?) {
        if (layer is EmptyLayer || !visible) return
        // A null paint counts as alpha 255, so the result is baseAlpha; nothing is drawn when
        // scaling gives 0.
        val targetAlpha = scaleAlpha(localBasePaint?.alpha ?: 255)
        if (targetAlpha <= 0) return

        // Restored after drawing because the draw paths overwrite the paint's alpha; with no
        // caller paint there is nothing to restore.
        val savedAlpha = localBasePaint?.alpha ?: 0

        drawWithTransform(
            canvas = canvas,
            targetAlpha = targetAlpha,
            basePaint = localBasePaint ?: basePaint
        )

        localBasePaint?.alpha = savedAlpha
    }

    fun drawBitmapOrContent(canvas: Canvas, targetAlpha: Int, basePaint: Paint) {
        val targetBitmap = this.bitmapSource?.bitmap
        // A missing or recycled mask falls back to drawing the layer unmasked at targetAlpha.
        if (targetBitmap == null || targetBitmap.isRecycled) {
            basePaint.alpha = targetAlpha
            layer.draw(canvas, basePaint)
            return
        }
        drawMasked(
            canvas = canvas,
            alpha = targetAlpha,
            paint = basePaint,
            targetBitmap = targetBitmap
        )
    }

    // Opens an offscreen layer for the mask passes and returns its save count. When enabled() is
    // true the bounds shrink by 1 px on each side, so 100 by 50 gives 1,1 to 99,49. If that leaves
    // no area, as with width 2, the layer covers the whole canvas instead.
    fun saveLayerForMask(canvas: Canvas, paint: Paint): Int {
        val inset = if (enabled()) 1.0f else 0.0f
        val left = 0.0f + inset
        val top = 0.0f + inset
        val right = width.toFloat() - inset
        val bottom = height.toFloat() - inset
        return if (right > left && bottom > top) {
            val sc = canvas.saveLayer(
                /* left */ left,
                /* top */ top,
                /* right */ right,
                /* bottom */ bottom,
                /* paint */ paint
            )
            canvas.clipRect(
                /* left */ left,
                /* top */ top,
                /* right */ right,
                /* bottom */ bottom
            )
            sc
        } else {
            canvas.saveLayer(
                /* bounds */ null,
                /* paint */ paint
            )
        }
    }

    // The mask bitmap; named apart from ImageWrapper.getBitmap (the image drawn to a bitmap).
    @get:JvmName("getMaskBitmap")
    val bitmap: Bitmap?
        get() {
            return bitmapSource?.bitmap
        }

    val bitmapName: String?
        get() {
            return bitmapSource?.getCachedValue()
        }

    // Written by each tick and read by the draw paths for its matrix.
    val transformation: Transformation by lazy {
        Transformation()
    }
}

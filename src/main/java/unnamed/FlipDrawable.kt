/*
 * Draws a wrapped layer through the matrix of a 3D flip animation, with frames paced by a
 * FrameScheduler. start() picks the half-turn range from the flipped flag, toggles the flag,
 * starts the animation and queues the frame runnable. Each frame samples the animation into the
 * shared Transformation, invalidates through the scheduler and reposts itself every 10 ms while
 * the animation runs. drawContent applies this drawable's alpha, then draws the layer under that
 * Transformation's matrix.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.animation.Transformation
import androidx.annotation.IntRange
import kotlin.math.roundToInt

class FlipDrawable(
    private val context: Context,
    private val handler: FrameScheduler,
    layer: ImageWrapper = EmptyLayer.EMPTY
) : ScaledClipPainter(layer) {

    private var flipped: Boolean = false
    private var animating: Boolean = false

    val paint: Paint by lazy {
        PaintHelper.newPaint()
    }

    @IntRange(from = 0, to = 255)
    var alpha: Int = 255

    private val flipAnimation: Flip3DAnimation by lazy {
        Flip3DAnimation(context, 0f, 180f).apply {
            duration = 500
        }
    }

    private val frameRunnable: Runnable by lazy {
        Runnable {
            // getTransformation returns false once the 500 ms animation has finished, which ends
            // the chain of reposted frames below.
            animating = flipAnimation.getTransformation(
                System.currentTimeMillis(),
                transformation
            )
            stopHandler()
            if (animating)
                postFrame(frameRunnable, 10)
        }
    }

    private val transformation: Transformation by lazy {
        Transformation()
    }

    override fun drawContent(canvas: Canvas, paint: Paint?) {
        if (layer is EmptyLayer)
            return
        if (paint == null) {
            this.paint.alpha = alpha
            drawContent2(canvas, this.paint)
            return
        }
        if (alpha == 0)
            return
        if (alpha == 255) {
            drawContent2(canvas, paint)
            return
        }
        // Keeps the caller's alpha so it can be restored after drawing; for example, 200 with
        // this.alpha at 128 gives 200 / 255 * 128 ≈ 100.4, drawn at 100.
        val alpha = paint.alpha
        // Scale the incoming paint's alpha by this drawable's alpha
        val abs = (alpha / 255f * this.alpha).roundToInt()
        paint.alpha = abs.coerceIn(0, 255)
        if (abs > 0)
            drawContent2(canvas, paint)
        paint.alpha = alpha
    }

    override fun onBoundsChanged(old: ImageWrapper, new: ImageWrapper) {
        super.onBoundsChanged(old, new)
        // Re-centres the pivot on the new size and recomputes the current matrix, so a paused or
        // finished flip matches the new bounds.
        flipAnimation.setPivot((width / 2f), (height / 2f))
        flipAnimation.reapply(transformation)
    }

    fun drawContent2(canvas: Canvas, paint: Paint) {
        val matrix = transformation.matrix
        // The save count is restored in finally, so the flip matrix does not carry into later
        // drawing on this canvas even if the layer throws.
        val save = canvas.save()
        canvas.concat(matrix)
        try {
            layer.draw(canvas, paint)
        } finally {
            canvas.restoreToCount(save)
        }
    }

    fun start() {
        // A start while a flip is running is ignored.
        if (animating) {
            return
        }
        if (flipped) {
            flipAnimation.setDegreesAndPivot(180f, 360f, (width / 2f), (height / 2f))
        } else {
            flipAnimation.setDegreesAndPivot(0f, 180f, (width / 2f), (height / 2f))
        }
        flipped = flipped.not()
        flipAnimation.start()

        // Dropping any queued frame first keeps a single frame chain on the scheduler.
        removeFrame(frameRunnable)
        postFrame(frameRunnable, 0)
    }

    private fun stopHandler() {
        handler.invalidate()
    }

    private fun postFrame(runnable: Runnable, delay: Long) {
        handler.postDelayed(runnable, delay)
    }

    private fun removeFrame(runnable: Runnable) {
        handler.removeCallbacks(runnable)
    }
}

package unnamed

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.view.MotionEvent
import kotlin.math.hypot

/**
 * Pans and pinch-zooms a draw matrix from touches; when the fingers lift with the image smaller
 * than its fitted size, the matrix springs back to the fit. Every change asks target to redraw.
 */
class ElasticityMoveScaleUtils(
    context: Context,
    private val target: Invalidatable,
    private var matrix: Matrix = Matrix(),
) {
    private val imageRect = RectF()
    private val fitMatrix = Matrix()
    private val startMatrix = Matrix()
    private var touchEnabled = true
    private var dragging = false
    private var startDistance = 0f
    private var startX = 0f
    private var startY = 0f
    private var animator: ValueAnimator? = null
    private val minScale = 1f

    /** The image's fitted rect in view coordinates (empty until setupBounds). */
    fun getImageRect(): RectF = imageRect

    fun getTarget(): Invalidatable = target

    fun setMatrix(matrix: Matrix) {
        this.matrix = matrix
    }

    // Reads the current matrix afresh on every use, so gestures and setMatrix show at once.
    private val transform: ImageTransform2 by lazy {
        object : ImageTransform2(matrix = matrix) {
            override fun ensureUpdated() {
                matrix = this@ElasticityMoveScaleUtils.matrix
                markDirty()
                super.ensureUpdated()
            }
        }
    }

    /** The image as the current matrix places it (size set by updateBounds). */
    fun imageTransform(): ImageTransform2 = transform

    /** The image's bounds in view coordinates under the current matrix. */
    fun displayRect(): RectF =
        RectF(0f, 0f, transform.width.toFloat(), transform.height.toFloat()).also { matrix.mapRect(it) }

    /** Fits a bitmapWidth x bitmapHeight image into the screen size and shows it at that fit. */
    fun updateBounds(screenWidth: Int, screenHeight: Int, bitmapWidth: Int, bitmapHeight: Int) {
        setupBounds(screenWidth, screenHeight, bitmapWidth, bitmapHeight)
        if (imageRect.isEmpty) return
        transform.width = bitmapWidth
        transform.height = bitmapHeight
        matrix.set(fitMatrix)
        target.invalidate()
    }

    fun setTouchEnabled(enable: Boolean) {
        touchEnabled = enable
        if (!enable) dragging = false
    }

    /**
     * Holds the matrix to the fitted size at least (a smaller image is scaled up about the view's
     * centre) and redraws the target.
     */
    fun refresh() {
        val values = FloatArray(9)
        matrix.getValues(values)
        val fitValues = FloatArray(9)
        fitMatrix.getValues(fitValues)
        val scale = values[Matrix.MSCALE_X]
        val fitScale = fitValues[Matrix.MSCALE_X]
        if (!imageRect.isEmpty && scale > 0f && scale < fitScale * minScale) {
            val factor = fitScale * minScale / scale
            matrix.postScale(factor, factor, imageRect.centerX(), imageRect.centerY())
        }
        target.invalidate()
    }

    /** True while a gesture or the spring-back runs. */
    fun isActive(): Boolean = dragging || animator?.isRunning == true

    /** Stops any gesture or spring-back and forgets the fitted rect. */
    fun reset() {
        animator?.cancel()
        animator = null
        dragging = false
        imageRect.setEmpty()
        fitMatrix.reset()
    }

    /** Fits a sourceWidth x sourceHeight image, centered, into a viewWidth x viewHeight view. */
    fun setupBounds(viewWidth: Int, viewHeight: Int, sourceWidth: Int, sourceHeight: Int) {
        if (viewWidth <= 0 || viewHeight <= 0 || sourceWidth <= 0 || sourceHeight <= 0) {
            imageRect.setEmpty()
            return
        }
        fitMatrix.setRectToRect(
            RectF(0f, 0f, sourceWidth.toFloat(), sourceHeight.toFloat()),
            RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat()),
            Matrix.ScaleToFit.CENTER,
        )
        imageRect.set(0f, 0f, sourceWidth.toFloat(), sourceHeight.toFloat())
        fitMatrix.mapRect(imageRect)
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        if (!touchEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                animator?.cancel()
                dragging = false
            }
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount == 2) begin(event)
            MotionEvent.ACTION_MOVE -> if (dragging && event.pointerCount >= 2) {
                val distance = spacing(event)
                if (startDistance > 0f) {
                    val scale = distance / startDistance
                    val cx = (event.getX(0) + event.getX(1)) / 2f
                    val cy = (event.getY(0) + event.getY(1)) / 2f
                    matrix.set(startMatrix)
                    matrix.postScale(scale, scale, startX, startY)
                    matrix.postTranslate(cx - startX, cy - startY)
                    target.invalidate()
                }
            }
            MotionEvent.ACTION_POINTER_UP -> if (dragging && event.pointerCount == 2) {
                dragging = false
                springBack()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) springBack()
                dragging = false
            }
        }
        return dragging
    }

    private fun begin(event: MotionEvent) {
        startMatrix.set(matrix)
        startDistance = spacing(event)
        startX = (event.getX(0) + event.getX(1)) / 2f
        startY = (event.getY(0) + event.getY(1)) / 2f
        dragging = true
    }

    private fun spacing(event: MotionEvent): Float =
        hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1))

    /** Animates the matrix back to the fitted size when the gesture ended below it (times minScale). */
    private fun springBack() {
        val values = FloatArray(9)
        matrix.getValues(values)
        val startValues = FloatArray(9)
        fitMatrix.getValues(startValues)
        if (startValues[Matrix.MSCALE_X] == 0f || values[Matrix.MSCALE_X] / startValues[Matrix.MSCALE_X] >= minScale) return
        val from = values.copyOf()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 200L
            addUpdateListener {
                val t = it.animatedFraction
                val now = FloatArray(9) { i -> from[i] + (startValues[i] - from[i]) * t }
                matrix.setValues(now)
                target.invalidate()
            }
            start()
        }
    }
}

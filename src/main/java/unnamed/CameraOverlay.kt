package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import androidx.camera.core.ExposureState
import kotlinx.coroutines.delay
import kotlin.math.abs

/**
 * What the CameraX beauty camera draws over its preview: the frozen frame while the camera switches, the thirds
 * grid and the timer countdown. Preview touches handed to it switch the shot type on a horizontal swipe and step
 * the exposure on a vertical drag; focus and zoom stay with the preview itself.
 */
class CameraOverlay(private val controller: BeautyCameraController) : AbstractProxyRenderer() {

    private var maskImage: Bitmap? = null
    private var countdown = 0
    private var exposureState: ExposureState? = null
    private var exposureIndex = 0
    private var downX = 0f
    private var downY = 0f
    private var swiped = false
    private val imageBounds = RectF()

    /** The preview's margins inside the camera view, as last applied. */
    val margins = Rect()

    var isGridVisible = false
        set(value) {
            field = value
            invalidate()
        }

    private val gridPaint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = DensityUtils2.dpInt(1).toFloat()
    }

    private val countdownPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }

    /** Keeps the overlay on the preview's area: the same margins the preview got. */
    fun applyVirtualPadding(left: Int, top: Int, right: Int, bottom: Int) {
        margins.set(left, top, right, bottom)
        setPadding(left, top, right, bottom)
    }

    /** The exposure a vertical drag starts from, and its range. */
    fun applyExposureState(state: ExposureState) {
        exposureState = state
        exposureIndex = state.exposureCompensationIndex
    }

    fun showMaskImage(bitmap: Bitmap) = setMaskImage(bitmap)

    /** Null takes the frozen frame away. */
    fun setMaskImage(bitmap: Bitmap?) {
        if (maskImage === bitmap) return
        maskImage = bitmap
        postInvalidate()
    }

    /** Shows seconds, seconds - 1, ... 1, one a second, and returns when the count is over. */
    suspend fun countDown(seconds: Int) {
        for (remaining in seconds downTo 1) {
            countdown = remaining
            postInvalidate()
            delay(1000L)
        }
        countdown = 0
        postInvalidate()
    }

    override fun drawContent(canvas: Canvas) {
        val width = getWidth().toFloat()
        val height = getHeight().toFloat()
        maskImage?.let {
            imageBounds.set(0f, 0f, width, height)
            canvas.drawBitmap(it, null, imageBounds, null)
        }
        if (isGridVisible) {
            for (i in 1..2) {
                canvas.drawLine(width * i / 3f, 0f, width * i / 3f, height, gridPaint)
                canvas.drawLine(0f, height * i / 3f, width, height * i / 3f, gridPaint)
            }
        }
        if (countdown > 0) {
            countdownPaint.textSize = minOf(width, height) / 4f
            canvas.drawText(countdown.toString(), width / 2f, (height - countdownPaint.ascent()) / 2f, countdownPaint)
        }
    }

    /**
     * A horizontal move past [SWIPE_DISTANCE] picks shot type 1 (left) or 0 (right) once per gesture; a vertical
     * move steps the exposure one index per [EXPOSURE_STEP] pixels, upward brighter, within the camera's range.
     * Touches are ignored while the frozen frame or the countdown shows. Always false, so the preview still gets
     * the touch.
     */
    override fun handleTouchEvent(event: MotionEvent): Boolean {
        if (maskImage != null || countdown > 0) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                swiped = false
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - downX
                val dy = event.y - downY
                if (!swiped && abs(dx) > SWIPE_DISTANCE && abs(dx) > abs(dy)) {
                    swiped = true
                    controller.setShortType(if (dx < 0) 1 else 0)
                } else if (!swiped && abs(dy) > EXPOSURE_STEP && abs(dy) > abs(dx)) {
                    val range = exposureState?.takeIf { it.isExposureCompensationSupported }?.exposureCompensationRange
                    if (range != null) {
                        val next = (exposureIndex + if (dy < 0) 1 else -1).coerceIn(range.lower, range.upper)
                        if (next != exposureIndex) {
                            exposureIndex = next
                            controller.setExposureCompensationIndex(next)
                        }
                    }
                    downY = event.y
                }
            }
        }
        return false
    }

    private companion object {
        const val SWIPE_DISTANCE = 200f
        const val EXPOSURE_STEP = 60f
    }
}

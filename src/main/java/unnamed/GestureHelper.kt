/*
 * A Drawable whose touch handling and drawing share one state: the focus point, whether the ring
 * shows, and the exposure index. The host has to pass its touch events to onTouchEvent and give
 * the drawable a callback and bounds, so that invalidateSelf and scheduleSelf reach a view. Drags
 * cannot step the exposure until setExposureState has supplied the camera's range. A gesture is
 * first a pending tap, and it becomes an exposure drag only while the ring is already showing.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.camera.core.ExposureState
import com.google.common.util.concurrent.ListenableFuture
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * The camera preview's tap-to-focus ring. A tap puts the ring where the finger was and tells the
 * listener; while the ring shows, a vertical drag steps the exposure compensation (up brighter)
 * and draws its level beside the ring. The ring hides a while after the last touch. Invalidation
 * and the hide timer go through the Drawable callback.
 */
class GestureHelper(context: Context, private val listener: Listener) : Drawable() {

    /**
     * stepExposure does not use the future returned by setExposureCompensationIndex, so the local
     * index moves ahead even if the camera rejects it.
     */
    interface Listener {
        fun onPointerTap(point: PointF)
        fun setExposureCompensationIndex(i: Int): ListenableFuture<Int>?
    }

    /**
     * Sizes are dp scaled to pixels; at density 3 the ring radius is 108 px and one exposure step
     * is 48 px of drag.
     */
    private val density = context.resources.displayMetrics.density
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val ringRadius = 36f * density
    private val barLength = 120f * density
    private val stepDistance = 16f * density

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1.5f * density
        color = Color.WHITE
    }

    private val focusPoint = PointF()
    private val downPoint = PointF()
    private var ringVisible = false
    private var tracking = false
    /**
     * True from ACTION_DOWN until the finger passes the slop or a drag takes over; only then does
     * ACTION_UP count as a tap.
     */
    private var tapPending = false
    /**
     * The index at finger-down, so each move sets an absolute index from the total drag instead of
     * adding steps.
     */
    private var dragStartIndex = 0

    private var exposureState: ExposureState? = null
    private var exposureIndex = 0

    /**
     * Posted through scheduleSelf, so it only fires when a Drawable callback is attached.
     */
    private val hideRing = Runnable {
        ringVisible = false
        invalidateSelf()
    }

    fun setExposureState(state: ExposureState) {
        exposureState = state
        // Seeds the local index from the camera, so the next drag starts at the current
        // compensation.
        exposureIndex = state.exposureCompensationIndex
    }

    /** True while a drag is stepping the exposure. */
    fun isTracking(): Boolean = tracking

    /** Ends the current gesture without a tap or further exposure steps. */
    fun cancel() {
        tracking = false
        tapPending = false
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downPoint.set(event.x, event.y)
                tapPending = true
                tracking = false
                dragStartIndex = exposureIndex
                // Keeps the ring up while a finger is down; each lift schedules the hide again.
                unscheduleSelf(hideRing)
            }

            MotionEvent.ACTION_MOVE -> {
                // Once a move passes the slop without starting a drag, the rest of the gesture is
                // ignored.
                if (!tapPending && !tracking) return false
                val dx = event.x - downPoint.x
                val dy = event.y - downPoint.y
                // A drag starts only on a visible ring, with vertical motion beyond half the slop
                // that outweighs horizontal motion.
                if (!tracking && ringVisible && abs(dy) > touchSlop / 2f && abs(dy) > abs(dx) &&
                    exposureState?.isExposureCompensationSupported == true
                ) {
                    tracking = true
                    tapPending = false
                }
                if (tracking) {
                    // With a 48 px step, dy = -100 (upward) rounds to -2, so the index becomes the
                    // start plus 2, which is brighter.
                    stepExposure(dragStartIndex - (dy / stepDistance).roundToInt())
                } else if (abs(dx) > touchSlop || abs(dy) > touchSlop) {
                    tapPending = false
                }
            }

            MotionEvent.ACTION_UP -> {
                if (tapPending) {
                    focusPoint.set(event.x, event.y)
                    ringVisible = true
                    listener.onPointerTap(PointF(event.x, event.y))
                }
                tapPending = false
                tracking = false
                if (ringVisible) scheduleSelf(hideRing, SystemClock.uptimeMillis() + HIDE_DELAY)
                invalidateSelf()
            }

            MotionEvent.ACTION_CANCEL -> {
                cancel()
                if (ringVisible) scheduleSelf(hideRing, SystemClock.uptimeMillis() + HIDE_DELAY)
            }
        }
        // Every action, handled or not, reports the event as consumed.
        return true
    }

    private fun stepExposure(index: Int) {
        val state = exposureState ?: return
        val range = state.exposureCompensationRange
        // With a range of -12..12, a request of 15 becomes 12; if that equals the current index,
        // nothing is sent or redrawn.
        val clamped = index.coerceIn(range.lower, range.upper)
        if (clamped == exposureIndex) return
        exposureIndex = clamped
        listener.setExposureCompensationIndex(clamped)
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        if (!ringVisible) return
        canvas.drawCircle(focusPoint.x, focusPoint.y, ringRadius, paint)
        val state = exposureState ?: return
        if (!state.isExposureCompensationSupported) return
        val range = state.exposureCompensationRange
        // At least 1, so a range with equal ends cannot divide by zero.
        val span = (range.upper - range.lower).coerceAtLeast(1)
        val x = focusPoint.x + ringRadius + 12f * density
        val top = focusPoint.y - barLength / 2f
        // With range -12..12 (span 24), index 0 puts the knob at the bar's middle and index 12 at
        // its top.
        canvas.drawLine(x, top, x, top + barLength, paint)
        // The upper end is the brightest index.
        val y = top + barLength * (range.upper - exposureIndex) / span
        canvas.drawCircle(x, y, 6f * density, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    private companion object {
        /**
         * Milliseconds from the last lift until the ring hides.
         */
        const val HIDE_DELAY = 3000L
    }
}

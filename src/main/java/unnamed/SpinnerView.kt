/*
 * Draws a grey 320-degree arc that turns about the view's centre while the view is shown.
 * startAnimation replaces any running animator with a new one that feeds 0 to 360 into rotation,
 * and each update redraws. Visibility changes start or stop the animator, and detaching from the
 * window stops it.
 */
package unnamed

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class SpinnerView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(
        context, attributeSet, defStyleAttr
    ) {
    private val animatedProperty = "ROTATE"
    private var rotation = 0
    private var spinAnimator: ValueAnimator? = null
    private var arcPaint = Paint().apply {
        color = Color.parseColor("#FFBDBDBD")
        strokeWidth = 10f
        style = Paint.Style.STROKE
    }
    private val arcBounds = RectF()

    private fun updateRotation(animator: ValueAnimator) {
        // The property holder is built with ofInt, so the animated value is an Int.
        rotation = animator.getAnimatedValue(animatedProperty) as Int
        invalidate()
    }

    fun startAnimation() {
        // Cancels any previous animator first, so two animators never drive rotation at once.
        stopAnimation()
        spinAnimator = ValueAnimator()
        spinAnimator?.setValues(PropertyValuesHolder.ofInt(animatedProperty, 0, 360))
        spinAnimator?.setDuration(1000)
        spinAnimator?.repeatMode = ValueAnimator.RESTART
        // With 1000 repeats of one second each, the spin stops after about 1001 seconds.
        spinAnimator?.repeatCount = 1000
        spinAnimator?.addUpdateListener(::updateRotation)
        spinAnimator?.start()
    }

    fun stopAnimation() {
        spinAnimator?.cancel()
        spinAnimator = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Rotates the whole canvas about the centre, so the fixed start angle of the arc appears
        // to turn.
        canvas.rotate(rotation.toFloat(), width / 2f, height / 2f)
        val padding = 10f
        // The 10 px inset covers the half of the 10 px stroke that falls outside the arc path.
        arcBounds.set(padding, padding, width.toFloat() - padding, height.toFloat() - padding)
        canvas.drawArc(arcBounds, 0f, 320f, false, arcPaint)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // isShown also checks ancestors, so the animator runs only when the view is actually on
        // screen.
        if (visibility == VISIBLE && isShown) {
            startAnimation()
        } else {
            stopAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        stopAnimation()
        super.onDetachedFromWindow()
    }
}

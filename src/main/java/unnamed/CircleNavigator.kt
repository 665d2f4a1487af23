/*
 * Draws pager dots as a custom View and follows the pager through PageChangeListener.
 * onPageSelected moves the filled dot, onPageReset sends it back to the first, and onPageAttached
 * re-measures. Colour changes only redraw; radius and count need a new layout, which refresh
 * requests.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

/**
 * A row of [circleCount] dots for a pager: the selected page's dot is filled, the others are
 * outlined. Call [refresh] after changing the count.
 */
class CircleNavigator(context: Context) : View(context), PageChangeListener {

    var circleCount = 0

    private var radius = 0
    private var selected = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 2f }

    fun setRadius(radius: Int) {
        this.radius = radius
        refresh()
    }

    fun setCircleColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun refresh() {
        // Keeps selected a valid index after the count shrinks; with a count of 0 the range is
        // 0..0.
        selected = selected.coerceIn(0, maxOf(circleCount - 1, 0))
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Each dot is 2*radius wide with a 2*radius gap, so 3 dots of radius 5 measure 3*10 + 2*10
        // = 50.
        val width = if (circleCount > 0) circleCount * radius * 2 + (circleCount - 1) * radius * 2 else 0
        // The height adds twice the stroke width to the dot diameter and the padding.
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(radius * 2 + paddingTop + paddingBottom + paint.strokeWidth.toInt() * 2, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val cy = height / 2f
        for (i in 0 until circleCount) {
            // Centres step by 4*radius, matching the measured width; the first centre sits one
            // radius inside the left padding.
            val cx = paddingLeft + radius + i * radius * 4f
            paint.style = if (i == selected) Paint.Style.FILL else Paint.Style.STROKE
            // Outlined dots shrink by half the stroke width, so the stroke, centred on the path,
            // stays within the filled dot's radius.
            canvas.drawCircle(cx, cy, radius.toFloat() - if (i == selected) 0f else paint.strokeWidth / 2f, paint)
        }
    }

    override fun onPageAttached() = refresh()

    override fun onPageDetached() = Unit

    override fun onPageReset() {
        selected = 0
        invalidate()
    }

    override fun onPageScrollStateChanged(i: Int) = Unit

    override fun onPageScrolled(i: Int, f: Float, i2: Int) = Unit

    override fun onPageSelected(i: Int) {
        selected = i
        invalidate()
    }
}

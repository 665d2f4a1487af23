/*
 * Adds a pull-down gesture to a FrameLayout whose first child is the scrolling content.
 * onInterceptTouchEvent takes over a gesture once a downward move passes the touch slop while that
 * child cannot scroll further up. onTouchEvent then turns the finger's travel into a translation
 * of the child through setOffset. On lift or cancel, release animates the offset back to zero.
 * dragging, offset and springBack are shared by these paths, and no drag starts while springBack
 * is running.
 */
package com.ralbenex.telsatec.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

/**
 * Holds the main page's scrolling content. Pulling down while the content is at its top moves
 * the content down; the listener hears the pull as a fraction of the full pull (1f when fully
 * pulled), and on release the content springs back.
 */
class DropDownLayout @JvmOverloads constructor(
    context: Context, set: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, set, defStyle) {

    interface OnDropDownListener {
        fun onDropStart(view: DropDownLayout)
        fun onDropEnd(view: DropDownLayout)
        fun onDropProgress(view: DropDownLayout, percent: Float)
    }

    private var listener: OnDropDownListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * This is 120dp in pixels; at a density of 3 it is 360px, the offset at which progress reaches
     * 1f.
     */
    private val maxDrop = 120 * resources.displayMetrics.density
    private var startY = 0f
    private var dragging = false
    private var offset = 0f
    private var springBack: ValueAnimator? = null

    fun setListener(listener: OnDropDownListener?) {
        this.listener = listener
    }

    fun isExpanded(): Boolean = dragging || offset > 0f

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startY = ev.y
                dragging = false
            }
            // A missing first child counts as unable to scroll, because the result is compared
            // with true.
            MotionEvent.ACTION_MOVE -> if (!dragging && springBack == null
                && ev.y - startY > touchSlop && getChildAt(0)?.canScrollVertically(-1) != true
            ) {
                startDrag(ev.y)
            }
        }
        // Returning true takes the gesture from the children, which then get a cancel, and the
        // remaining events arrive in onTouchEvent.
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> startY = ev.y
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && springBack == null && ev.y - startY > touchSlop) startDrag(ev.y)
                // The offset is half the finger's travel since the drag began, clamped: 100px down
                // gives 50px, and with maxDrop at 360 any travel past 720px stays at 360.
                if (dragging) setOffset(((ev.y - startY) / 2).coerceIn(0f, maxDrop))
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                release()
            }
        }
        return true
    }

    private fun startDrag(y: Float) {
        dragging = true
        // Resets the origin so the offset starts at 0 instead of jumping by the slop already
        // travelled.
        startY = y
        listener?.onDropStart(this)
    }

    // Reported only on a change, so a pull held at its full length reports 1f once.
    private fun setOffset(value: Float) {
        if (value == offset) return
        offset = value
        getChildAt(0)?.translationY = value
        listener?.onDropProgress(this, value / maxDrop)
    }

    private fun release() {
        springBack = ValueAnimator.ofFloat(offset, 0f).apply {
            addUpdateListener { setOffset(it.animatedValue as Float) }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    springBack = null
                    listener?.onDropEnd(this@DropDownLayout)
                }
            })
            start()
        }
    }
}

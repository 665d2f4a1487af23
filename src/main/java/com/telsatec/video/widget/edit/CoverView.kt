/*
 * Lets one listener draw on, learn the size of and handle touches for this view. Drawing, size
 * changes and touch events are each forwarded to it, and a listener set after layout is told the
 * current size at once.
 */
package com.telsatec.video.widget.edit

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class CoverView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defstyle: Int = 0
) : View(context, attrs, defstyle) {

    interface CoverListener {
        fun onSizeChanged2(width: Int, height: Int)

        fun draw(canvas: Canvas)

        fun onTouchEvent2(event: MotionEvent): Boolean
    }

    var onCoverListener:CoverListener? = null
        set(value) {
            // onSizeChanged only fires when the size changes, so a listener set after layout would
            // never learn the size; setting the same listener again skips the repeat call.
            if(value != null && width != 0 && height != 0 && field != value) {
                value.onSizeChanged2(width, height)
            }
            field = value
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        onCoverListener?.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        onCoverListener?.onSizeChanged2(w, h)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The default handling still runs first, but when a listener is set, its result decides
        // whether the event is consumed.
        var ret =  super.onTouchEvent(event)
        onCoverListener?.let {
            ret = it.onTouchEvent2(event)
        }
        return ret
    }
}

/*
 * Lets touch input to a MotionLayout be switched off while still passing through touches that land
 * inside one chosen view. That view's hit rect is cached when the view is set and again when
 * enabledTouch turns false, and dispatchTouchEvent compares each event position with the cached
 * rect.
 */
package com.ralbenex.beautycamera.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.constraintlayout.motion.widget.MotionLayout

class TouchMotionLayout @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null
) : MotionLayout(context, attributeSet) {

    /**
     * getHitRect gives the rect in the view's parent coordinates, which matches this layout's
     * event coordinates when the view is a direct child.
     */
    var noDispatchTouchView: View? = null
        set(value) {
            field = value
            if (value != null) {
                value.getHitRect(noDispatchRect)
            } else {
                noDispatchRect.setEmpty()
            }
        }
    var enabledTouch = true
        set(value) {
            if (!value) {
                if (noDispatchTouchView != null) {
                    // Re-reads the view's current hit rect on disabling, when the rect starts to be used.
                    noDispatchTouchView!!.getHitRect(noDispatchRect)
                } else {
                    noDispatchRect.setEmpty()
                }
            }
            field = value
        }
    private var noDispatchRect = Rect()

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (!enabledTouch) {
            // 判断是否落在 dispatch view 内
            if (ev != null && !noDispatchRect.isEmpty && noDispatchRect.contains(ev.x.toInt(), ev.y.toInt())) {
                return super.dispatchTouchEvent(ev)
            }
            // Returning false leaves the event unconsumed and skips dispatch to children.
            return false
        }
        return super.dispatchTouchEvent(ev)
    }
}

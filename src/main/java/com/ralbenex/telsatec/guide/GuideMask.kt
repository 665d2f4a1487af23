/*
 * Darkens the whole view with a fixed overlay colour, leaving the rectangle from
 * setTransparentArea uncovered, then lets an optional ViewProxy draw on top.
 */
package com.ralbenex.telsatec.guide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import android.view.View

class GuideMask @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val overlayColor: Int = Color.parseColor("#D9000000")

    interface ViewProxy {
        fun drawOverlay(view: View, canvas: Canvas)
    }

    var viewProxy: ViewProxy? = null

    private val transparentArea = Rect()

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // An empty rectangle, including the initial one, means the overlay covers the whole view.
        if (!transparentArea.isEmpty) {
            val save = canvas.save()
            try {
                // Both branches exclude the rectangle; clipOutRect exists only from API 26.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    canvas.clipOutRect(transparentArea)
                } else {
                    canvas.clipRect(transparentArea, Region.Op.DIFFERENCE)
                }
                canvas.drawColor(overlayColor)
            } finally {
                // Restoring in finally keeps the clip from reaching the proxy drawing, even if
                // drawing throws.
                canvas.restoreToCount(save)
            }
        } else {
            canvas.drawColor(overlayColor)
        }


        // Runs unclipped, so the proxy may also draw inside the transparent area.
        viewProxy?.drawOverlay(this, canvas)
    }

    fun setTransparentArea(rect: Rect) {
        // Copies the values, so later changes to the caller's Rect have no effect.
        transparentArea.set(rect)
        invalidate()
    }
}

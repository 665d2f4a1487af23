/*
 * Draws the clone tool's marker onto a Canvas at the point held in center. The drawing is a white
 * disc of radius 12dp with a ring, plus a pen drawable, all laid out inside a 36dp square. The
 * dp-to-pixel conversions come from the Density the class delegates to, so every pixel size is
 * fixed when the object is built. Callers move the marker by changing center and toggle the ring
 * style with isSelected before each draw call. The shared paint is reconfigured on every draw.
 */
package com.ralbenex.photoeraser.controller.clone

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import com.ralbenex.photoeraser.R
import kotlin.math.roundToInt

/**
 * Clone tool marker: a filled circle with a ring and a pen icon, drawn centred on [center].
 */
class CloneActionIcon(
    ctx: Context,
    density: Density = Density(ctx),
) : Density by density {

    /**
     * May be null; every use of it is null-safe, so the pen is then simply not drawn.
     */
    private val drawable = ContextCompat.getDrawable(ctx, R.drawable.ic_pe_pen_unselected)
    /**
     * The marker occupies a 36dp square, and all drawing below uses coordinates local to that
     * square. Java reads it as getSizePacked(): the Compose Size's packed long.
     */
    @get:JvmName("getSizePacked")
    val size = DpSize(
        width = 36.dp,
        height = 36.dp
    ).toSize()

    /**
     * Mutable in place, so callers set x and y directly; draw reads it on each call.
     */
    val center = PointF()
    /**
     * Exposed, but draw overwrites its style, color and stroke width every time, so outside
     * settings do not persist.
     */
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var isSelected = false

    private val selectedStrokeColor = "#993D73FF".toColorInt()
    private val selectedOuterColor = "#333D73FF".toColorInt()
    private val unselectedColor = "#33000000".toColorInt()
    private val fillColor = 0xFFFFFFFF.toInt()

    private val selectedStrokeWidth = 3.dp.toPx()
    private val unselectedStrokeWidth = 1.dp.toPx()
    private val radius = 12.dp.toPx()


    init {
        // Centre the pen icon inside the marker bounds
        val iconSize = 16.dp.roundToPx()
        // With the 36dp square and the 16dp icon, left and top are both (36 - 16) / 2 = 10dp in
        // pixels, rounded, which centres the icon.
        val left = ((size.width - iconSize) / 2f).roundToInt()
        val top = ((size.height - iconSize) / 2f).roundToInt()
        drawable?.setBounds(
            left,
            top,
            left + iconSize,
            top + iconSize
        )
    }


    fun draw(canvas: Canvas) {
        // Moves the origin to the square's top-left corner, so all following coordinates are local
        // to the square.
        val left = center.x - size.width / 2
        val top = center.y - size.height / 2
        // The save/restore pair in try/finally returns the canvas to its prior state even if a
        // draw call throws.
        val restoreCount = canvas.save()
        canvas.translate(left, top)
        try {
            val centerX = size.width / 2
            val centerY = size.height / 2
            paint.style = Paint.Style.FILL
            paint.color = fillColor
            canvas.drawCircle(centerX, centerY, radius, paint)
            paint.style = Paint.Style.STROKE
            if (isSelected) {
                paint.color = selectedStrokeColor
                paint.strokeWidth = selectedStrokeWidth
                // The 3dp stroke is centred at radius + 1.5dp, so it covers 12dp to 15dp and sits
                // just outside the disc.
                canvas.drawCircle(
                    centerX,
                    centerY,
                    radius + selectedStrokeWidth / 2,
                    paint
                )

                paint.color = selectedOuterColor
                // This stroke is centred at radius + 3dp, so it covers 13.5dp to 16.5dp. The outer
                // edge, at a 33dp diameter, stays inside the 36dp square.
                canvas.drawCircle(
                    centerX,
                    centerY,
                    radius + selectedStrokeWidth / 2 + selectedStrokeWidth / 2,
                    paint
                )

            } else {
                paint.color = unselectedColor
                paint.strokeWidth = unselectedStrokeWidth
                // The 1dp stroke is centred at 12.5dp, so it covers 12dp to 13dp.
                canvas.drawCircle(
                    centerX,
                    centerY,
                    radius + unselectedStrokeWidth / 2,
                    paint
                )
            }
            // Drawn last, so the pen sits on top of the disc and ring, at the bounds set in init.
            drawable?.draw(canvas)
        } finally {
            canvas.restoreToCount(restoreCount)
        }
    }
}

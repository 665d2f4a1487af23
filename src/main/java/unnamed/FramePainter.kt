package unnamed

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

/**
 * Draws the outline of a selected region: a thin white frame with a soft shadow. [paint] is the
 * frame's paint; callers may borrow it for a fill and put its colour and style back.
 */
class FramePainter {
    val paint: Paint = PaintHelper.newPaint().apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2f
        setShadowLayer(2f, 0f, 1f, 0x4D000000)
    }

    fun drawFrame(canvas: Canvas, rect: RectF) {
        if (rect.isEmpty) return
        canvas.drawRect(rect, paint)
    }
}

package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

/**
 * One stroke of the line eraser (see LineEraseEditor): its path in screen coordinates, the brush
 * size it was drawn with, and the cache key of its saved points (null until saved).
 */
class StrokeItem(
    val path: Path = Path(),
    var brushSize: Float,
    var key: String?
) {
    /** Draws the path with [paint] at this item's brush size. */
    fun draw(canvas: Canvas, paint: Paint) {
        paint.strokeWidth = brushSize
        canvas.drawPath(path, paint)
    }
}

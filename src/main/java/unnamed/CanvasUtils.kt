package unnamed

import android.graphics.Canvas
import android.graphics.Region
import android.graphics.RectF
import android.os.Build

/** Canvas clipping helpers. */
object CanvasUtils {
    /** Limits drawing on [canvas] to [rect]. */
    @JvmStatic
    fun clipCanvas(canvas: Canvas, rect: RectF): Boolean = canvas.clipRect(rect)

    /** Limits drawing on [canvas] to everything outside [rect]. */
    @JvmStatic
    fun clipOutRect(canvas: Canvas, rect: RectF): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.clipOutRect(rect)
        } else {
            @Suppress("DEPRECATION")
            canvas.clipRect(rect, Region.Op.DIFFERENCE)
        }
}

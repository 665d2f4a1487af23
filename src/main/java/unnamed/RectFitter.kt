package unnamed

import android.graphics.Matrix
import android.graphics.RectF

/** Fits one rect into another, keeping its aspect ratio. */
object RectFitter {
    /**
     * Scales [src] to the largest size that fits in [dst] and centres it there; [src] is changed
     * in place. A 200x100 src in a 1000x800 dst becomes (0, 150, 1000, 650).
     */
    fun fit(src: RectF, dst: RectF) {
        val matrix = Matrix()
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER)
        matrix.mapRect(src)
    }
}

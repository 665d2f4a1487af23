package unnamed

import android.graphics.Canvas
import android.graphics.Matrix

/** An editor surface that the canvas view asks to draw the edited image each frame. */
interface BaseCanvasView {
    /** Draws image through matrix; editors override this to draw their edit over or in place of it. */
    fun onDraw(canvas: Canvas, matrix: Matrix, image: ImageWrapper?) {
        image?.draw(canvas, matrix)
    }
}

package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

/** Draws a bitmap onto a canvas, at the origin or through a matrix. */
object BitmapDrawer {
    @JvmStatic
    fun draw(bitmap: Bitmap, canvas: Canvas, paint: Paint?) {
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
    }

    @JvmStatic
    fun drawWithMatrix(bitmap: Bitmap, canvas: Canvas, matrix: Matrix, paint: Paint?) {
        canvas.drawBitmap(bitmap, matrix, paint)
    }

    @JvmStatic
    fun drawMatrix(bitmap: Bitmap, canvas: Canvas, matrix: Matrix, paint: Paint?) = drawWithMatrix(bitmap, canvas, matrix, paint)
}

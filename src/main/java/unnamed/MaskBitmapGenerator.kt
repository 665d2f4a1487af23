package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.ColorInt

/**
 * Makes the tile that OutlineBrushNode repeats over a shape: a chessboard of two cells a side,
 * [generate]'s tipColor in the top-left and bottom-right cells, rimColor in the other two.
 */
class MaskBitmapGenerator private constructor() {

    /** A (2 × size) × (2 × size) tile; size is the side of one cell in px. */
    fun generate(size: Int, @ColorInt tipColor: Int, @ColorInt rimColor: Int): Bitmap {
        val cell = size.coerceAtLeast(1)
        val tile = Bitmap.createBitmap(cell * 2, cell * 2, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(tile)
        canvas.drawColor(tipColor)
        val paint = Paint().apply { color = rimColor }
        canvas.drawRect(cell.toFloat(), 0f, cell * 2f, cell.toFloat(), paint)
        canvas.drawRect(0f, cell.toFloat(), cell.toFloat(), cell * 2f, paint)
        return tile
    }

    companion object {
        @JvmStatic
        val instance = MaskBitmapGenerator()
    }
}

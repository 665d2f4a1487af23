package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Shader
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Paints that tile a two-colour chessboard (the backdrop that shows where an image or colour is
 * transparent), colours from resources, and the measure helper the colour views share.
 */
object BitmapGenerator {
    private const val DEFAULT_CELL = 21
    private val DEFAULT_LIGHT = Color.WHITE
    private val DEFAULT_DARK = 0xFFEDEEEF.toInt()

    val sizer = Sizer()

    /** Measures one side of a view from the size it wants, the size it has and the spec. */
    class Sizer {
        fun resolve(desired: Int, measured: Int, measureSpec: Int): Int {
            val size = View.MeasureSpec.getSize(measureSpec)
            return when (View.MeasureSpec.getMode(measureSpec)) {
                View.MeasureSpec.EXACTLY -> size
                View.MeasureSpec.AT_MOST -> desired.coerceAtMost(size)
                else -> desired.coerceAtLeast(measured)
            }
        }
    }

    @JvmStatic
    @ColorInt
    fun getColor(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)

    /** A paint whose shader repeats cells of cellSize px, color1 and color2 alternating. */
    fun createChesspaint(cellSize: Int, @ColorInt color1: Int, @ColorInt color2: Int): Paint {
        val cell = cellSize.coerceAtLeast(1)
        val tile = Bitmap.createBitmap(cell * 2, cell * 2, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(tile)
        canvas.drawColor(color1)
        val paint = Paint().apply { color = color2 }
        canvas.drawRect(cell.toFloat(), 0f, cell * 2f, cell.toFloat(), paint)
        canvas.drawRect(0f, cell.toFloat(), cell.toFloat(), cell * 2f, paint)
        return Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            shader = BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        }
    }

    fun createPaint(cellSize: Int, @ColorInt color1: Int, @ColorInt color2: Int): Paint =
        createChesspaint(cellSize, color1, color2)

    fun createMaskPaint(cellSize: Int, @ColorInt color1: Int, @ColorInt color2: Int): Paint =
        createChesspaint(cellSize, color1, color2)

    fun createPaint(): Paint = defaultPaint()

    fun defaultPaint(): Paint = createChesspaint(DEFAULT_CELL, DEFAULT_LIGHT, DEFAULT_DARK)

    fun createTransparencyPaint(): Paint = defaultPaint()
}

/*
 * Draws a single solid color as a drawable surface, returning the constructor values as its size
 * and using shareable as whether it has content.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

data class ColorImage(
    val color: Int = Color.BLACK,
    @get:JvmName("width") val width: Int = -1,
    @get:JvmName("height") val height: Int = -1,
    @get:JvmName("size") val size: Long = 0L,
    val shareable: Boolean = true,
) : DrawableSurface {
    override fun getWidth(): Int = width

    override fun getHeight(): Int = height

    override fun getSize(): Long = size

    override fun hasContent(): Boolean = shareable

    private var paint: Paint? = null

    override fun draw(canvas: Canvas) {
        // The Paint is made on the first draw and reused after that, so color changes made later
        // on this instance are never applied.
        val p = paint ?: Paint().also {
            it.color = color
            paint = it
        }
        // Negative dimensions mean the color fills the whole canvas.
        if (width >= 0 && height >= 0) {
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), p)
        } else {
            canvas.drawPaint(p)
        }
    }
}

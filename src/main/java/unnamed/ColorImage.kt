package unnamed

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

data class ColorImage(
    val color: Int = Color.BLACK,
    override val width: Int = -1,
    override val height: Int = -1,
    override val size: Long = 0L,
    val shareable: Boolean = true,
) : DrawableSurface {
    /**
     * Content is reported from shareable alone, whatever the color or size.
     */
    override val hasContent: Boolean
        get() = shareable

    private var paint: Paint? = null

    override fun draw(canvas: Canvas) {
        // Paint is built on first draw and reused; color is a val, so it never goes stale.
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

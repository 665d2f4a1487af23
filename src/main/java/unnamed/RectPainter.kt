package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

class RectPainter(
    xc: ImageWrapper,
    private val targetWidth: Int,
    private val targetHeight: Int,
    val bounds: Rect
) : ScaledClipPainter(xc) {
    override fun getWidth(): Int = targetWidth

    override fun getHeight(): Int = targetHeight

    override fun drawContent(canvas: Canvas, paint: Paint?) {
        // Nothing is drawn when either dimension is zero or negative.
        if (width > 0 && height > 0) {
            layer.drawInRect(
                canvas,
                null,
                bounds,
                paint
            )
        }
    }

    companion object {
        fun resize(xc: ImageWrapper, width: Int, height: Int): ImageWrapper {
            // An unchanged size returns the same instance.
            if (width == xc.width && height == xc.height) return xc
            // A RectPainter whose bounds match its size is rebuilt from its source, so repeated
            // resizes don't nest wrappers.
            if (xc is RectPainter && (xc.bounds.width() == xc.width && xc.bounds.height() == xc.height)) {
                return RectPainter(xc.layer, width, height, Rect(0, 0, width, height))
            }
            return RectPainter(xc, width, height, Rect(0, 0, width, height))
        }
    }
}

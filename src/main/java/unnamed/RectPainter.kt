/*
 * Reports a chosen width and height and draws its wrapped layer into a fixed rectangle; resize
 * builds one for requested dimensions.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

class RectPainter(
    layer: ImageWrapper,
    private val targetWidth: Int,
    private val targetHeight: Int,
    val bounds: Rect
) : ScaledClipPainter(layer) {
    override fun getWidth(): Int = targetWidth

    override fun getHeight(): Int = targetHeight

    override fun drawContent(canvas: Canvas, paint: Paint?) {
        // Nothing is drawn when either reported dimension is not positive.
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
        fun resize(image: ImageWrapper, width: Int, height: Int): ImageWrapper {
            if (width == image.width && height == image.height) return image
            // When an existing RectPainter's bounds cover its own size, its inner layer is
            // rewrapped directly, e.g. resizing a 200×100 one to 50×25, so wrappers do not nest.
            if (image is RectPainter && (image.bounds.width() == image.width && image.bounds.height() == image.height)) {
                return RectPainter(image.layer, width, height, Rect(0, 0, width, height))
            }
            return RectPainter(image, width, height, Rect(0, 0, width, height))
        }
    }
}

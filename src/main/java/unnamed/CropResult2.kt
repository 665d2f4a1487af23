package unnamed

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

/**
 * An image shown through a crop: drawbitmap cropped by crop, made on first use and again after
 * the layer's image is replaced. A retained result is never recycled (it is in use elsewhere, e.g.
 * as a mask); an edited one owns its layer image and recycles it with the crop.
 */
class CropResult2(private val crop: CropOperate, drawbitmap: ImageWrapper) : ImageWrapper {

    /** The uncropped image under the crop. */
    inner class Layer(private var current: ImageWrapper) {
        val image: ImageWrapper get() = current

        fun setImage(image: ImageWrapper) {
            current = image
            cropped = null
        }
    }

    private val layer = Layer(drawbitmap)
    private var cropped: ImageWrapper? = null
    private var edited = false
    private var retained = false

    fun layer(): Layer = layer

    fun getCrop(): CropOperate = crop

    fun setEdited(value: Boolean) {
        edited = value
    }

    fun setRetained(value: Boolean) {
        retained = value
    }

    /** A new result over the same image and crop, with the same flags. */
    override fun copy(): CropResult2 = CropResult2(crop, if (edited) layer.image.copy() else layer.image).also {
        it.edited = edited
        it.retained = retained
    }

    private fun cropped(): ImageWrapper = cropped ?: crop.cropTo(layer.image).also { cropped = it }

    override fun getWidth(): Int = cropped().width

    override fun getHeight(): Int = cropped().height

    override fun recycle() {
        if (retained) return
        cropped?.recycle()
        cropped = null
        if (edited) layer.image.recycle()
    }

    override fun isRecycled(): Boolean = layer.image.isRecycled || cropped?.isRecycled == true

    override fun drawWithMatrix(canvas: Canvas, matrix: Matrix, paint: Paint?) =
        cropped().drawWithMatrix(canvas, matrix, paint)

    override fun drawAt(canvas: Canvas, dx: Float, dy: Float, paint: Paint?) = cropped().drawAt(canvas, dx, dy, paint)

    override fun drawInRect(canvas: Canvas, sourceRect: Rect?, targetRect: Rect, paint: Paint?) =
        cropped().drawInRect(canvas, sourceRect, targetRect, paint)

    override fun drawInRectF(canvas: Canvas, sourceRect: Rect?, targetRect: RectF, paint: Paint?) =
        cropped().drawInRectF(canvas, sourceRect, targetRect, paint)
}

package unnamed

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF

/**
 * The ClippedLayer class extends the ScaledClipPainter class and adds the ability to draw the layer with a clip rect.
 * This class supports the `drawWithClip()` method, which draws the layer with a given clip rect.
 * Note that when the size of the bounds changes, the clip rect is reset to an empty rect.
 */
class ClippedLayer(
    image: ImageWrapper = EmptyLayer.EMPTY
) : ScaledClipPainter(image) {

    val renderer: ColorRectShape by lazy { ColorRectShape(-1) }
    private val clipRect = RectF()
    private val mappedRect = RectF()
    val isPlaceholder: Boolean get() = layer is EmptyLayer
    private var size = 0L

    override fun onBoundsChanged(oldBounds: ImageWrapper, newBounds: ImageWrapper) {
        super.onBoundsChanged(oldBounds, newBounds)
        // size changed, reset clip rect
        if (oldBounds.width != newBounds.width || oldBounds.height != newBounds.height) clipRect.setEmpty()
    }

    override fun drawContent(canvas: Canvas, paint: Paint?) {
        layer.draw(canvas, paint)
    }

    fun drawWithClip(
        canvas: Canvas,
        clipRect: RectF,
        under: ImageWrapper,
        camera: Matrix,
        paint: Paint?
    ) {
        // size packs width into the high 32 bits and height into the low 32. For example,
        // 1080x1920 becomes (1080 shl 32) or 1920. The starting value 0 reads as 0x0.
        if ((size shr 32).toInt() != under.width || (size and 0xFFFFFFFF).toInt() != under.height) {
            // The height is masked so a negative value cannot sign-extend over the width bits.
            setSize(under.width.toLong() shl 32 or (under.height.toLong() and 0xFFFFFFFF))
        }

        // With no usable layer size, only the underlying image is drawn.
        if (width <= 0 || height <= 0) {
            under.drawWithMatrix(canvas, camera, paint)
            return
        }

        val latestClipRect = mapRectToBounds(clipRect)

        if (latestClipRect.isEmpty) {
            under.drawWithMatrix(canvas, camera, paint)
            return
        }

        // restoreToCount in finally removes the clip even if a draw throws.
        val save = canvas.save()
        canvas.clipRect(latestClipRect)

        try {
            // Both draws are clipped to the mapped rect, with the layer drawn first and the
            // underlying image over it.
            drawInRect(canvas, null, latestClipRect, paint)
            under.drawWithMatrix(canvas, camera, paint)
        } finally {
            canvas.restoreToCount(save)
        }
    }

    /**
     * 把图层的 bounds 按 CENTER 方式适配到裁切区域内
     */
    fun mapRectToBounds(clipRect: RectF): RectF {
        if (this.clipRect == clipRect) return mappedRect
        this.clipRect.set(clipRect)

        val matrix = Matrix()

        val dewBounds = RectF()
        dewBounds.set(0f, 0f, width.toFloat(), height.toFloat())

        // CENTER keeps the aspect ratio. For example, 100x50 bounds in a 200x200 clip scale by 2
        // to 200x100, spanning y 50..150.
        matrix.setRectToRect(dewBounds, clipRect, Matrix.ScaleToFit.CENTER)
        matrix.mapRect(mappedRect, dewBounds)

        return mappedRect
    }

    fun setRendererIndex(index: Int) {
        renderer.color = index
        // The renderer is sized to the current packed size before it becomes the image.
        renderer.setSize((size shr 32).toInt(), (size and 0xFFFFFFFF).toInt())
        layer = renderer
        clipRect.setEmpty()
    }

    private fun setSize(newSize: Long) {
        size = newSize
        renderer.setSize((size shr 32).toInt(), (size and 0xFFFFFFFF).toInt())
    }

}

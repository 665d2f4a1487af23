/*
 * Helpers for drawing with Android Canvas: a pool of up to five reusable Canvas instances, scoped
 * blocks that attach a bitmap or open a save or layer checkpoint, run the caller's drawing and
 * unwind to that checkpoint, and a conversion of an image layer into a bitmap-backed one. Canvases
 * taken with obtainCanvas go back through recycleCanvas, which detaches the bitmap and resets the
 * matrix and draw filter, so the next user gets no leftover target or transform.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import androidx.core.util.Pools

object CanvasUtils2 {


    // 使用对象池来管理 Canvas 实例
    private val canvasPoolProperty = lazy { Pools.SynchronizedPool<Canvas>(5) }

    val canvasPool: Pools.Pool<Canvas>
        get() = canvasPoolProperty.value


    /**
     * 获取一个由对象池管理的 Canvas 实例。
     */
    @JvmStatic
    fun obtainCanvas(): Canvas {
        // An empty pool yields a fresh Canvas, so this never returns null.
        return canvasPool.acquire() ?: Canvas()
    }

    /**
     * 回收一个 Canvas 实例。
     */
    @JvmStatic
    fun recycleCanvas(canvas: Canvas): Boolean {
        try {
            canvas.setBitmap(null)
            canvas.setMatrix(null)
            canvas.setDrawFilter(null)
            // release returns false when the pool already holds five canvases; releasing one
            // already in the pool throws, and the catch turns that into false.
            return canvasPool.release(canvas)
        } catch (e: Exception) {
            reportException(e)
            return false
        }
    }

    inline fun <T> useCanvasOn(bitmap: Bitmap? = null, block: Canvas.() -> T): T {
        return obtainCanvas().apply { if (bitmap != null) setBitmap(bitmap) }.let { canvas ->
            block.invoke(canvas).also { recycleCanvas(canvas) }
        }
    }


    inline fun <T> withNewBitmap(
        width: Int,
        height: Int,
        config: Bitmap.Config = Bitmap.Config.ARGB_8888,
        block: Canvas.(Bitmap) -> T
    ): T {
        return obtainCanvas().let { canvas ->
            Bitmap.createBitmap(width, height, config).let { bitmap ->
                canvas.setBitmap(bitmap)
                // Restoring to this count after block unwinds any saves the block left open before
                // the canvas returns to the pool; the bitmap stays with the caller.
                val checkpoint = canvas.save()
                block.invoke(canvas, bitmap).also {
                    canvas.restoreToCount(checkpoint)
                    recycleCanvas(canvas)
                }
            }
        }
    }



    inline fun <T> Canvas.withSaveLayerRectF(
        bounds: RectF?,
        paint: Paint? = null,
        block: Canvas.() -> T,
    ): T {
        @Suppress("DEPRECATION")
        val count = saveLayer(bounds, paint)
        return try {
            block()
        } finally {
            restoreToCount(count)
        }
    }

    inline fun <T> Canvas.withSaveLayerBounds(left: Float, top: Float, right: Float, bottom: Float, paint: Paint? = null, block: Canvas.() -> T): T {
        val checkpoint = saveLayer(left, top, right, bottom, paint)
        return block().also {
            restoreToCount(checkpoint)
        }
    }


    /**
     * 使用整个画布作为边界调用 [saveLayer] 绘图，调用块，然后调用 [restoreToCount] 。
     */
    inline fun <T> Canvas.withSaveLayerFullCanvas(
        paint: Paint? = null,
        block: Canvas.() -> T,
    ): T {
        // Bounds come from the canvas's own size, e.g. a 1080x1920 target gives a layer of (0, 0,
        // 1080, 1920).
        val checkpoint = saveLayer(0f, 0f, width.toFloat(), height.toFloat(), paint)
        return block().also {
            restoreToCount(checkpoint)
        }
    }

    /**
     * 使用 [bounds] 作为边界调用 [saveLayer] 绘图，调用块，然后调用 [restoreToCount] 。
     */
    inline fun <T> Canvas.withSaveLayerRect(
        bounds: Rect?,
        paint: Paint? = null,
        block: Canvas.() -> T,
    ): T {
        // Integer Rect edges are widened to floats; a null Rect passes no bounds to saveLayer.
        val count = if (bounds != null) {
            @Suppress("DEPRECATION")
            saveLayer(bounds.left.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), bounds.bottom.toFloat(), paint)
        } else saveLayer(null, paint)
        return try {
            block()
        } finally {
            restoreToCount(count)
        }
    }

    inline fun Canvas.withoutDrawFilter(paint: Paint, block: () -> Unit) {
        val existing = drawFilter
        val existingFlags = paint.flags
        setDrawFilter(null)
        // Zero clears every paint flag, such as anti-aliasing, while block runs; the filter and
        // flags are put back afterwards.
        paint.flags = 0
        block()
        setDrawFilter(existing)
        paint.flags = existingFlags
    }

    fun Canvas.drawIntoBitmap(
        layer: ImageWrapper,
        paint: Paint?
    ): BitmapLayer {
        // A BitmapLayer is reused and nothing is drawn; otherwise the layer is rendered once into
        // a new ARGB_8888 bitmap of its size, and the canvas stays attached to whichever bitmap
        // was used.
        if (layer is BitmapLayer) {
            setBitmap(layer.bitmap)
            return layer
        }
        val bitmap = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888)
        setBitmap(bitmap)
        layer.draw(this, paint)
        return BitmapLayer(bitmap)
    }


}

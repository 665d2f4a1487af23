package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import androidx.compose.ui.unit.IntSize
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper

/**
 * An operate that runs one beauty effect of the face render kit: its arguments, D, are bound to
 * the shared beauty filter while the offscreen helper renders the source, and the filtered bitmap
 * becomes the context's result. Sizes come in and go out packed, width in the upper 32 bits.
 */
abstract class BeautifyFeature<T : BeautifyFeature<T, D>, D : BeautifyFilterAdapter> : LayeredCache<T, D>() {

    abstract suspend fun measureAsync(containerSize: Long): Long

    abstract suspend fun measureAsyncFallback(containerSize: Long): Long

    abstract fun createModel(): D

    override suspend fun applySize(size: IntSize): IntSize = unpack(measureAsync(pack(size)))

    override suspend fun fetchSize(size: IntSize): IntSize = unpack(measureAsyncFallback(pack(size)))

    override fun newEntry(): D = createModel()

    /** Stores the adapter's values under a new key; the operate itself is returned. */
    suspend fun process(adapter: D): LayeredCache<T, D> = saveValue(adapter)

    override suspend fun onDealWith(context: OperateContext, canvas: Canvas, paint: Paint, arguments: D) {
        // The helper and the filter are handed over through the context, keyed by class name;
        // a missing one is reported and the effect skipped.
        val helper = context.getByType<OffScreenGLSurfaceHelper>() ?: return
        val filter = context.getByType<FaceBeautyFilter2>() ?: return
        arguments.bindFilter(filter)
        val result = try {
            helper.getSafetyResultBitmap(context.bitmap, filter)
                ?: throw NullPointerException("滤镜结果为空")
        } finally {
            arguments.unBindFilter(filter)
        }
        context.setResult(result)
        canvas.setBitmap(result)
    }

    private fun pack(size: IntSize): Long = (size.width.toLong() shl 32) or (size.height.toLong() and 0xffffffffL)

    private fun unpack(packed: Long): IntSize = IntSize((packed shr 32).toInt(), (packed and 0xffffffffL).toInt())
}

package unnamed

import android.graphics.Bitmap

open class BitmapFilter(
    renderer: BrushMaskRenderer,
    private val processorLazy: Lazy<EffectProcessor> = lazy { EffectProcessor.getInstance() }
) : StrokeBitmapRenderer(renderer) {

    /** 获取特效处理器 */
    fun getProcessor(): EffectProcessor = processorLazy.value

    // The processor is created on the first merge, not at construction.
    override suspend fun mergeWithOverlay(
        base: Bitmap,
        overlay: Bitmap
    ): Bitmap? = EffectProcessor.applyEffect(
        processorLazy.value, base, overlay,
        timeoutMillis
    )

    override fun toString(): String {
        return "皮卡效果"
    }

    override fun onFinish() {
        // The reference is nulled after recycling, so a repeated onFinish does nothing.
        mergedBitmap?.recycle()
        //  清空缓存
        mergedBitmap = null
    }
}

/*
 * Extends StrokeBitmapRenderer so mergeBitmaps hands both bitmaps to a lazily created PicubApi
 * service with a timeout from PicubApi's scope, and onFinish releases the held bitmap.
 */
package unnamed

import android.graphics.Bitmap

open class BitmapFilter(
    renderer: BrushMaskRenderer,
    private val processorLazy: Lazy<PicubApi> = lazy { PicubApi.createService() }
) : StrokeBitmapRenderer(renderer) {

    /** 获取特效处理器 */
    fun getProcessor(): PicubApi = processorLazy.value

    override suspend fun mergeBitmaps(
        base: Bitmap,
        overlay: Bitmap
    ): Bitmap? = with(PicubApi) {
        processorLazy.value.fixImageWith(base, overlay, timeoutMillis)
    }

    override fun toString(): String {
        return "皮卡效果"
    }

    override fun onFinish() {
        // Recycle before dropping the reference so the pixel memory is released now.
        bitmap?.recycle()
        //  清空缓存
        assignBitmap(null)
    }
}

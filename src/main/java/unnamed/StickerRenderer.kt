package unnamed

import android.graphics.Bitmap
import androidx.compose.ui.node.Ref
import coil3.ImageLoader
import coil3.request.Options
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Fetches the preview of a filter layer other than a [FilterItem2]: the source bitmap, scaled to the
 * request, rendered through the layer's own filter. The filter made last is kept in [filterRef] (one
 * per BitmapRenderer) and handed to the layer's factory again, which may reuse it.
 */
class StickerRenderer(
    source: FilterLayer<*>,
    options: Options,
    imageLoader: ImageLoader,
    glHelper: OffScreenGLSurfaceHelper,
    bitmap: Bitmap,
    private val filterRef: Ref<GPUImageFilter>?,
) : AbstractBitmapFetcher2<FilterLayer<*>>(source, options, imageLoader, glHelper, bitmap) {

    override suspend fun transform(bitmap: Bitmap): Bitmap? {
        @Suppress("UNCHECKED_CAST")
        val layer = input as FilterLayer<GPUImageFilter>
        val filter = layer.createFilter(filterRef?.value)
        filterRef?.value = filter
        return bitmapPool.getSafetyResultBitmap(bitmap, filter) { layer.updateFilter(this) }
    }
}

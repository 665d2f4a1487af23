package unnamed

import android.graphics.Bitmap
import coil3.ImageLoader
import coil3.request.Options
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper

/**
 * Fetches the preview of a filter list item ([FilterItem2]): the source bitmap, scaled to the request,
 * rendered through the shared [FaceBeautyFilter2] set to the item's filter and intensity
 * (BitmapRenderer builds it).
 */
class ImageLayerRenderer(
    item: FilterItem2,
    options: Options,
    imageLoader: ImageLoader,
    glHelper: OffScreenGLSurfaceHelper,
    bitmap: Bitmap,
    private val options2: FaceBeautyFilter2,
) : AbstractBitmapFetcher2<FilterItem2>(item, options, imageLoader, glHelper, bitmap) {

    override suspend fun transform(bitmap: Bitmap): Bitmap? =
        // The filter is shared by every item's fetch, so it takes this item's values inside the helper's lock.
        bitmapPool.getSafetyResultBitmap(bitmap, options2) { input.updateFilter(this) }
}

package unnamed

import android.content.Context
import android.graphics.Bitmap
import coil3.ImageLoader
import coil3.asImage
import coil3.decode.DataSource
import coil3.fetch.FetchResult
import coil3.fetch.Fetcher
import coil3.fetch.ImageFetchResult
import coil3.key.Keyer
import coil3.request.Options
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * The image loader of a filter panel ([PageSession.store]): a filter item ([FilterLayer]) loads as
 * the picture being edited drawn through that item's filter on [helper], every other model (icon
 * ids, uris) as usual. [faceBeautyFilter] is the page's shared face filter, kept for its owner.
 */
class FilterParams private constructor(
    private val delegate: ImageLoader,
    private val faceBeautyFilter: FaceBeautyFilter2?,
) : ImageLoader by delegate {

    fun getFaceBeautyFilter(): FaceBeautyFilter2? = faceBeautyFilter

    /** Draws [layer]'s filter over the (thumbnail-sized) picture. */
    private class LayerFetcher(
        private val picture: Lazy<Bitmap?>,
        private val helper: OffScreenGLSurfaceHelper,
        private val layer: FilterLayer<*>,
    ) : Fetcher {
        override suspend fun fetch(): FetchResult? = render(layer)

        private suspend fun <T : GPUImageFilter> render(layer: FilterLayer<T>): FetchResult? {
            val bitmap = picture.value ?: return null
            val filter = layer.createFilter(null)
            val result = helper.getSafetyResultBitmap(bitmap, filter) { layer.updateFilter(this) } ?: return null
            return ImageFetchResult(image = result.asImage(), isSampled = true, dataSource = DataSource.MEMORY)
        }
    }

    companion object {
        /** Longest side of the picture the thumbnails are drawn from, in pixels. */
        private const val THUMB_SIZE = 256

        /**
         * [bitmap] is the picture being edited (null: filter items load nothing); [cacheKey], when
         * given, names that picture in the memory cache, so thumbnails of one picture are drawn
         * once per filter item.
         */
        fun create(
            context: Context,
            bitmap: Bitmap?,
            filter: FaceBeautyFilter2?,
            helper: OffScreenGLSurfaceHelper,
            cacheKey: String?,
        ): FilterParams {
            val picture = lazy { bitmap?.let(::scaleDown) }
            val loader = ImageLoader.Builder(context)
                .components {
                    add(
                        Fetcher.Factory<FilterLayer<*>> { layer, _, _ -> LayerFetcher(picture, helper, layer) },
                        FilterLayer::class
                    )
                    if (cacheKey != null) {
                        add(Keyer<FilterLayer<*>> { layer, _ -> "$cacheKey:${layer.packedSize.packed}" }, FilterLayer::class)
                    }
                }
                .build()
            return FilterParams(loader, filter)
        }

        private fun scaleDown(bitmap: Bitmap): Bitmap {
            val longest = maxOf(bitmap.width, bitmap.height)
            if (longest <= THUMB_SIZE) return bitmap
            val scale = THUMB_SIZE.toFloat() / longest
            return Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width * scale).toInt().coerceAtLeast(1),
                (bitmap.height * scale).toInt().coerceAtLeast(1),
                true
            )
        }
    }
}

package unnamed

import android.content.Context
import android.graphics.Bitmap
import coil3.ComponentRegistry
import coil3.ImageLoader
import coil3.asImage
import coil3.decode.DataSource
import coil3.fetch.FetchResult
import coil3.fetch.Fetcher
import coil3.fetch.ImageFetchResult
import coil3.key.Keyer
import coil3.request.Options
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper

/**
 * The art effect's Coil loader: an effect item ([FilterLayer], or any [StableLayoutItem] the
 * caller's components map a request to) loads as [source] drawn through the item's GPU filter
 * on [helper]'s off-screen GL surface. Items that build no filter load as [source] itself.
 * Results are keyed by [cacheKey] (the image being edited) and the item's key and values.
 */
object FilteredImageLoader {

    fun create(
        context: Context,
        source: Bitmap?,
        filter: FaceBeautyFilter2?,
        helper: OffScreenGLSurfaceHelper,
        cacheKey: String,
        components: (ComponentRegistry.Builder) -> Unit
    ): ImageLoader {
        return ImageLoader.Builder(context)
            .components {
                components(this)
                add(Keyer<StableLayoutItem> { item, _ ->
                    "$cacheKey:${item.packedSize.packed}:${item.items.joinToString { it.value.toString() }}"
                }, StableLayoutItem::class)
                add(Fetcher.Factory<StableLayoutItem> { item, _, _ -> EffectFetcher(item, source, helper) }, StableLayoutItem::class)
            }
            .build()
    }

    private class EffectFetcher(
        private val item: StableLayoutItem,
        private val source: Bitmap?,
        private val helper: OffScreenGLSurfaceHelper
    ) : Fetcher {
        override suspend fun fetch(): FetchResult? {
            val bitmap = source ?: return null
            val gpuFilter = (item as? FilterLayer<*>)?.createAndUpdateFilter(null)
            val result = if (gpuFilter != null) helper.getSafetyResultBitmap(bitmap, gpuFilter) ?: return null else bitmap
            return ImageFetchResult(result.asImage(), false, DataSource.MEMORY)
        }
    }
}

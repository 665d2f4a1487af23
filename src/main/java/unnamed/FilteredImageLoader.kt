package unnamed

import android.content.Context
import android.graphics.Bitmap
import coil3.ComponentRegistry
import coil3.Extras
import coil3.ImageLoader
import coil3.getExtra
import coil3.asImage
import coil3.decode.DataSource
import coil3.fetch.FetchResult
import coil3.fetch.Fetcher
import coil3.fetch.ImageFetchResult
import coil3.key.Keyer
import coil3.request.ImageRequest
import coil3.request.Options
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper

/**
 * The art effect's Coil loader: an effect item ([FilterLayer], or any [StableLayoutItem] the
 * caller's components map a request to) loads as [source] drawn through the item's GPU filter
 * on [helper]'s off-screen GL surface. Items that build no filter load as [source] itself.
 * Results are keyed by [cacheKey] (the image being edited) and the item's key and values.
 * A request may name another source ([buildRequest]) and a pool for the result ([buildPooledRequest]).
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
                add(Fetcher.Factory<StableLayoutItem> { item, options, _ ->
                    EffectFetcher(item, options.getExtra(sourceKey) ?: source, options.getExtra(poolKey), helper)
                }, StableLayoutItem::class)
            }
            .build()
    }

    private class EffectFetcher(
        private val item: StableLayoutItem,
        private val source: Bitmap?,
        private val pool: StackBitmapPool2?,
        private val helper: OffScreenGLSurfaceHelper
    ) : Fetcher {
        override suspend fun fetch(): FetchResult? {
            val bitmap = source ?: return null
            val gpuFilter = (item as? FilterLayer<*>)?.createAndUpdateFilter(null)
            val result = if (gpuFilter != null) helper.getSafetyResultBitmap(bitmap, gpuFilter, pool?.getBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)) ?: return null else bitmap
            return ImageFetchResult(result.asImage(), false, DataSource.MEMORY)
        }
    }

    /** The bitmap a request draws through the effect instead of the loader's source. */
    val sourceKey = Extras.Key<Bitmap?>(null)

    /** Where a request's result bitmap is taken from. */
    val poolKey = Extras.Key<StackBitmapPool2?>(null)
}

/** This request draws [bitmap] through its effect. */
fun ImageRequest.Builder.buildRequest(bitmap: Bitmap): ImageRequest.Builder = apply { extras[FilteredImageLoader.sourceKey] = bitmap }

/** This request's result is taken from [pool]. */
fun ImageRequest.Builder.buildPooledRequest(pool: StackBitmapPool2): ImageRequest.Builder = apply { extras[FilteredImageLoader.poolKey] = pool }

/** The effect item this request renders (mapped to its [StableLayoutItem] by the art effect's loader). */
fun ImageRequest.Builder.effect(filter: CollectionSelectionState): ImageRequest.Builder = data(filter)

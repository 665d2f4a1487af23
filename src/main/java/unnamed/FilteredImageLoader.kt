package unnamed

import android.content.Context
import android.graphics.Bitmap
import coil3.ComponentRegistry
import coil3.ImageLoader
import coil3.key.Keyer
import coil3.request.ImageRequest
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper

/**
 * The art effect's Coil loader: an effect item ([StableLayoutItem], or anything the caller's
 * components map to one) loads as [source] drawn through the item's filter on [helper]'s
 * off-screen GL surface, by [BitmapRenderer] (face-filter items also through [filter]).
 * Items are keyed by [cacheKey] (the image being edited) and the item's key and values.
 * A request may name another input ([buildRequest]) and a pool for the result ([buildPooledRequest]).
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
                add(BitmapRenderer(source, filter, helper), StableLayoutItem::class)
            }
            .build()
    }
}

/** This request draws [bitmap] through its effect, at the bitmap's own size. */
fun ImageRequest.Builder.buildRequest(bitmap: Bitmap): ImageRequest.Builder = apply {
    extras[AbstractBitmapFetcher2.scaledBitmapKey] = bitmap
    size(bitmap.width, bitmap.height)
}

/** This request's result may be drawn into a bitmap of [pool] (when it is cached nowhere). */
fun ImageRequest.Builder.buildPooledRequest(pool: StackBitmapPool2): ImageRequest.Builder = apply {
    extras[AbstractBitmapFetcher2.bitmapPoolKey] = pool
}

/** The effect item this request renders (mapped to its [StableLayoutItem] by the art effect's loader). */
fun ImageRequest.Builder.effect(filter: CollectionSelectionState): ImageRequest.Builder = data(filter)

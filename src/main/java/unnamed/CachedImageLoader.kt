package unnamed

import coil3.ComponentRegistry
import coil3.ImageLoader
import coil3.map.Mapper
import coil3.request.Options
import android.content.Context
import android.graphics.Bitmap
import com.ralbenex.photoeraser.stack.ImageCacheManager
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper

/**
 * [ImageLoader] that forwards every call to the wrapped loader and can clear its disk cache.
 */
class CachedImageLoader private constructor(private val delegate: ImageLoader) : ImageLoader by delegate {

    /**
     * Only the wrapped loader's disk cache is cleared; a loader without one makes this a no-op.
     */
    fun clearDiskCache() {
        delegate.diskCache?.clear()
    }

    companion object {

        fun create(
            context: Context,
            bitmap: Bitmap?,
            filter: FaceBeautyFilter2?,
            helper: OffScreenGLSurfaceHelper
        ): CachedImageLoader {
            // Falls back to the source uri when the current bean has no preview key
            val cacheKey = ImageCacheManager.getInstance().getCurrentBean().previewKey
                .ifBlank { ImageCacheManager.getInstance().getSourceUri()?.toString().orEmpty() }

            // registerModule is passed in so the built loader can handle CollectionSelectionState
            // requests.
            val imageLoader = FilteredImageLoader.create(
                context,
                bitmap,
                filter,
                helper,
                cacheKey,
                ::registerModule
            )

            return CachedImageLoader(imageLoader)
        }

        /**
         * Adds a fetcher factory keyed on CollectionSelectionState; each call builds one through
         * createFetcher.
         */
        private fun registerModule(builder: ComponentRegistry.Builder) {
            builder.add(
                Mapper<CollectionSelectionState, StableLayoutItem> { state, options -> createFetcher(state, options) },
                CollectionSelectionState::class
            )
        }

        // Maps a CollectionSelectionState to the data that gets loaded for it
        private fun createFetcher(state: CollectionSelectionState, options: Options): StableLayoutItem {
            // The options are ignored; the state's collection is returned as is.
            return state.collection
        }
    }
}

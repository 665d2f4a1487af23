/*
 * Builds a Coil fetcher for a StableLayoutItem, choosing a drawable resource from the item's
 * packedHeight: 0 picks the scene filter image, 1 the special effects image, and any other value
 * makes create return null, declining the item. Every fetcher made by one factory receives the
 * same Lazy, so they share one OffScreenGLSurfaceHelper, created when it is first read.
 */
package unnamed

import coil3.ImageLoader
import coil3.fetch.Fetcher
import coil3.request.Options
import com.telsatec.search.R
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper

class EffectFetcherFactory(
    private val surfaceHelperLazy: Lazy<OffScreenGLSurfaceHelper> =
        lazy { createSurfaceHelper() }
) :
    Fetcher.Factory<StableLayoutItem> {
    override fun create(
        item: StableLayoutItem,
        options: Options,
        imageLoader: ImageLoader
    ): Fetcher? {
        return when (item.packedHeight()) {
            0 -> {
                FilteredImageFetcher(
                    R.drawable.search_scene_filter,
                    surfaceHelperLazy,
                    item,
                    options,
                    imageLoader
                )
            }
            1 -> {
                FilteredImageFetcher(
                    R.drawable.search_special_effects,
                    surfaceHelperLazy,
                    item,
                    options,
                    imageLoader
                )
            }
            else -> {
                null
            }
        }
    }

    companion object {
        /**
         * Runs only when the default Lazy is first read, so each default-constructed factory
         * creates at most one helper.
         */
        private fun createSurfaceHelper(): OffScreenGLSurfaceHelper {
            LogUtils2.e3("create OffScreenGLSurfaceHelper")
            return OffScreenGLSurfaceHelper()
        }
    }
}

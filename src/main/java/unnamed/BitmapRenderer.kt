/*
 * A Coil fetcher factory that turns a StableLayoutItem into a fetcher that renders onto one shared
 * bitmap through an off-screen GL helper. FilterItem2 sources go to ImageLayerRenderer and
 * FilterLayer sources go to StickerRenderer; every other source gets no fetcher.
 */
package unnamed

import coil3.ImageLoader
import coil3.fetch.Fetcher
import coil3.request.Options
import android.graphics.Bitmap
import androidx.compose.ui.node.Ref
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class BitmapRenderer(
    val bitmap: Bitmap?,
    val options: FaceBeautyFilter2?,
    val glHelper: OffScreenGLSurfaceHelper,
    withFilterRef: Boolean = true
) : Fetcher.Factory<StableLayoutItem> {
    /**
     * Created only when withFilterRef is true, then passed to every StickerRenderer this factory
     * creates, so they all share one filter holder.
     */
    val filterRef = if (withFilterRef) Ref<GPUImageFilter>() else null
    override fun create(
        source: StableLayoutItem,
        options: Options,
        imageLoader: ImageLoader,
    ): Fetcher? {
        // Returning null tells Coil this factory cannot handle the source, so it does that when
        // there is no bitmap or the source is unset.
        val bm = this@BitmapRenderer.bitmap ?: return null
        if (source.isUnset()) return null
        return when (source) {
            is FilterItem2 -> {
                // The "?: return null" in the last argument leaves create early when no
                // FaceBeautyFilter2 was given, so filter items need both a bitmap and options.
                ImageLayerRenderer(
                    item = source,
                    options = options,
                    imageLoader = imageLoader,
                    glHelper = glHelper,
                    bitmap = bm,
                    options2 = this@BitmapRenderer.options ?: return null
                )
            }

            is FilterLayer<*> -> {
                StickerRenderer(
                    source,
                    options,
                    imageLoader,
                    glHelper,
                    bitmap = bm,
                    filterRef = filterRef
                )
            }

            else -> null
        }
    }
}

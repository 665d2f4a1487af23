package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import coil3.ImageLoader
import coil3.asImage
import coil3.decode.DataSource
import coil3.fetch.FetchResult
import coil3.fetch.Fetcher
import coil3.fetch.ImageFetchResult
import coil3.request.Options
import com.ralbenex.bodybeautify.controller.skintone.SkinToneOption
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Renders the thumbnail of a skin tone option for the tone list (an image loader fetcher): the
 * option's icon, recoloured through the same skin filter the page uses, with the option's colour
 * and defaults, over a full mask.
 */
class SkinToneTheme(
    private val scope: CoroutineScope,
    private val glHelper: Lazy<OffScreenGLSurfaceHelper>,
) : Fetcher.Factory<SkinToneOption> {

    override fun create(data: SkinToneOption, options: Options, imageLoader: ImageLoader): Fetcher {
        return Fetcher { ImageFetchResult(render(data, options).asImage(), false, DataSource.MEMORY) }
    }

    private suspend fun render(option: SkinToneOption, options: Options): Bitmap =
        // Runs on the page scope's dispatcher; the loader's own job stays the parent.
        withContext(scope.coroutineContext[ContinuationInterceptor] ?: Dispatchers.Default) {
            val icon = ContextCompat.getDrawable(options.context, option.iconRes)
                ?: error("no icon for skin tone option")
            val source = icon.toBitmap(TILE_SIZE, TILE_SIZE, Bitmap.Config.ARGB_8888)
            val mask = Bitmap.createBitmap(TILE_SIZE, TILE_SIZE, Bitmap.Config.ARGB_8888)
            Canvas(mask).drawColor(Color.WHITE)
            val config = SkinColorConfig()
            ProgressStateFactory.fill(config, option, option.intensityRange.default, option.warmthRange.default)
            glHelper.value.getSafetyResultBitmap(source, SkinWarmthFilter(), null, 1, false) {
                setBitmapIfChanged(mask, option.color.toLong())
                updateParams(config)
            } ?: source
        }

    companion object {
        const val TILE_SIZE = 160
    }
}

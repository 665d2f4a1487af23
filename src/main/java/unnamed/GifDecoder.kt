/*
 * Decodes GIF data into an animated MovieDrawable with android.graphics.Movie and wraps it in a
 * UiState marked as not sampled. The nested Factory first checks the fetched source with
 * BitmapScaler.isGif and returns null for anything else. Otherwise it hands the source, options
 * and cache flag to a new decoder, whose fetchState does the blocking decode inside
 * runInterruptible so the work can be interrupted when the coroutine is cancelled.
 */
package unnamed

import coil3.ImageLoader
import android.graphics.Bitmap
import android.graphics.Movie
import coil3.gif.MovieDrawable
import coil3.gif.internal.c
import kotlinx.coroutines.runInterruptible

class GifDecoder(
    private val source: CacheSnapshot,
    private val options: Options,
    private val cacheEnabled: Boolean = true,
) : StateRepository {

    override suspend fun fetchState(): UiState? = runInterruptible {
        val movie = source.wrapSource(cacheEnabled).use {
            Movie.decodeStream(it.source().inputStream())
        }
        // A null movie or a zero width or height counts as a failed decode, and check throws
        // IllegalStateException.
        check(movie != null && movie.width() > 0 && movie.height() > 0) { "Failed to decode GIF." }

        // RGB_565 is chosen only for an opaque movie when reuse is allowed; otherwise a hardware
        // config becomes ARGB_8888 and any other requested config is kept, e.g. a transparent GIF
        // requested as HARDWARE decodes as ARGB_8888.
        val config = movie
            .takeIf { it.isOpaque && options.isReuseAllowed }
            ?.let { Bitmap.Config.RGB_565 }
            ?: if (options.bitmapConfig.isHardware) Bitmap.Config.ARGB_8888 else options.bitmapConfig
        val drawable = MovieDrawable(movie, config, options.scale)
        if (options.repeatCount != -2) {
            drawable.h(options.repeatCount)
        }
        val onStart = options.onStart
        val onEnd = options.onEnd
        if (onStart != null || onEnd != null) {
            drawable.registerAnimationCallback(c(onStart, onEnd))
        }
        drawable.g(options.autoStart)

        return@runInterruptible UiState(toImage(drawable), isSampled = false)
    }

    class Factory(val enabled: Boolean = true) : StateRepository.Factory {
        override fun create(
            result: SourceFetchResult,
            options: Options,
            imageLoader: ImageLoader,
        ): StateRepository? {
            // Returning null leaves non-GIF sources to other decoders.
            if (!BitmapScaler.isGif(result.source.source())) return null
            return GifDecoder(result.source, options, enabled)
        }
    }
}

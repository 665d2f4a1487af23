/*
 * Supplies a Compose painter for http and https URLs. createPainter returns one AsyncImagePainter
 * per URL, then a coroutine on the IO dispatcher fills its bitmap: memory cache first, then disk
 * cache, else a download, showing the placeholder meanwhile and the error image on failure.
 * Fetched bytes are written to both caches before being decoded into the painter.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toComposeImageBitmap
import com.lt.load_the_image.painter.AsyncImagePainter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.skia.Image

open class  HttpImageLoader : PainterProvider {
    @Composable
    override fun createPainter(input: InputState): Painter? {
            // A value that is not a String yields no painter at all.
            val url = input.value as? String ?: return null
            // Keyed on url, so a new URL gets a fresh painter instead of showing the previous
            // bitmap.
            val portrait = remember(url) {
                AsyncImagePainter()
            }
            // Reruns when url changes, and the coroutine is cancelled if the composable leaves
            // composition.
            LaunchedEffect(url) {
                withContext(Dispatchers.IO) {
                    val imageSource = ImageLoaderConfig.memoryCachePolicy.get(url) ?: ImageLoaderConfig.diskCachePolicy.get(url) ?: run {
                        // Show the placeholder while the image is downloaded
                        val placeholder = input.placeholderPath
                        if (placeholder.isNotEmpty()) {
                            portrait.a().value = ImageLoaderConfig.loadImageBitmap(placeholder)
                        }
                        ImageLoaderConfig.imageLoader.load(url) ?: run {
                            // Download failed: show the error image, if any
                            val errorImage = input.errorPath
                            if (errorImage.isNotEmpty()) {
                                portrait.a().value = ImageLoaderConfig.loadImageBitmap(errorImage)
                            }
                            // Returns before caching, so nothing is stored for a failed URL and
                            // the next run downloads it again.
                            return@withContext
                        }
                    }
                    // Cache hits are also put back into both caches, so a memory hit refills the
                    // disk cache too.
                    ImageLoaderConfig.memoryCachePolicy.put(url, imageSource)
                    ImageLoaderConfig.diskCachePolicy.put(url, imageSource)
                    portrait.a().value =
                        Image.makeFromEncoded(imageSource).toComposeImageBitmap()
                }
            }
            return portrait
    }

    override fun supports(input: InputState): Boolean {
        val urlString = input.value as? String ?: return false
        return urlString.startsWith("http://") || urlString.startsWith("https://");
    }

}

/*
 * Supplies a single Coil ImageLoader, built lazily from the constructor context, with a
 * GpuFilterFactory and a BitmapCacheKeyer registered for Preset and a disk cache under the app
 * cache directory. setSourceBitmap scales the source and passes the result to both components, and
 * release undoes this without creating anything that has not yet been built.
 */
package unnamed

import coil3.disk.DiskCache
import coil3.ImageLoader
import android.content.Context
import coil3.PlatformContext
import coil3.SingletonImageLoader
import android.graphics.Bitmap
import okio.Path.Companion.toOkioPath
import java.io.File

class PresetImageController(private val context: Context) : SingletonImageLoader.Factory {

    private val memoryCache = lazy { createMemoryCache() }

    private val presetCache = lazy { createPresetCache() }

    private val imageLoaderSource = lazy { createImageLoaderSource() }

    private val imageLoader = lazy { createImageLoader() }

    private var bitmap: Bitmap? = null
    /**
     * True only when scaleToFit returned a new bitmap, which this class then owns and may recycle.
     */
    private var scaled = false

    private var maxSize = 200

    companion object {
        private const val PRESET_FILE_NAME = "preset"
    }


    override fun newImageLoader(context: PlatformContext): ImageLoader {
        // The platform context argument is unused; each call returns the same loader, built from
        // the constructor context.
        return imageLoader.value
    }

    private fun ensureCacheDirectory(context: Context): File {
        val cacheDir = context.cacheDir
        cacheDir.mkdirs()
        return cacheDir
    }

    fun release() {
        if (scaled) {
            // A bitmap passed in by the caller is never recycled here, only a scaled copy.
            bitmap?.recycle()
        }
        bitmap = null

        // The isInitialized checks keep release from building caches that were never used.
        if (memoryCache.isInitialized()) {
            memoryCache.value.release()
        }

        if (presetCache.isInitialized()) {
            presetCache.value.setBitmap(null)
        }
    }

    fun setSourceBitmap(source: Bitmap) {
        if (source.isRecycled) {
            bitmap = null
            return
        }

        val target = with(BitmapUtils) { source.scaleToFit(maxSize) }
        bitmap = target
        scaled = target !== source

        memoryCache.value.setBitmap(target)

        presetCache.value.setBitmap(target)
    }


    private fun createImageLoaderSource(): DiskCache {
        val file = File(ensureCacheDirectory(context), PRESET_FILE_NAME)
        // Any existing preset entry is deleted before the disk cache is built on that path.
        file.delete()
        return DiskCache.Builder()
            .directory(file.toOkioPath())
            .build()
    }

    private fun createPresetCache(): BitmapCacheKeyer {
        return BitmapCacheKeyer()
    }


    private fun createImageLoader(): ImageLoader {
        return ImageLoader.Builder(context)
            .components {
                add(memoryCache.value, Preset::class)
                add(presetCache.value, Preset::class)
            }
            .diskCache { imageLoaderSource.value }
            .build()
    }

    private fun createMemoryCache(): GpuFilterFactory {
        return GpuFilterFactory()
    }
}

/*
 * Produces a transformed bitmap for a Coil request. A disk-cache hit is returned directly.
 * Otherwise the source is scaled to the requested size, passed to the subclass's transform, saved
 * as PNG to the disk cache and returned as an in-memory image. Scaled inputs are kept in the
 * loader's memory cache. During transform, the GL helper's bitmapPool is swapped for a request
 * pool only when nothing is cached, then restored.
 */
package unnamed

import coil3.decode.ImageSource
import coil3.size.Dimension
import coil3.asImage
import coil3.request.Options
import coil3.fetch.SourceFetchResult
import coil3.fetch.ImageFetchResult
import coil3.fetch.Fetcher
import coil3.ImageLoader
import coil3.Extras
import coil3.getExtra
import coil3.toBitmap
import coil3.decode.DecodeUtils
import coil3.request.bitmapConfig
import coil3.fetch.FetchResult
import coil3.decode.DataSource
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import androidx.core.graphics.createBitmap
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.buffer
import kotlin.math.roundToInt

/**
 * 抽象Bitmap变换 Fetcher
 * 提供统一的：获取Bitmap、缩放、缓存、变换流程
 */
abstract class AbstractBitmapFetcher2<T : StableLayoutItem>(
    protected val input: T,
    protected val options: Options,
    protected val registry: ImageLoader,
    protected val bitmapPool: OffScreenGLSurfaceHelper,
    protected val sourceBitmap: Bitmap
) : Fetcher {

    override suspend fun fetch(): FetchResult? {
        /**
         * String? (缓存key)
         */
        val diskCacheKey = if (options.diskCachePolicy.readEnabled || options.diskCachePolicy.writeEnabled) {
            // The key is only computed when disk reads or writes are enabled; otherwise both the
            // cache lookup and the cache write are skipped.
            registry.components.key(input, options)
        } else {
            null
        }

        // 尝试从磁盘缓存读取
        readFromDiskCache(diskCacheKey)?.let { return it }

        // 缩放（如需要）
        val scaled = createScaledBitmap() ?: return null

        // 仅在不写入任何缓存时使用外部 BitmapPool
        val pool = options.getExtra(bitmapPoolKey)
        // Saved so the finally block can restore it whether transform returns or throws.
        val prevPool = bitmapPool.bitmapPool
        // A request pool is only used when the result goes to neither the memory cache nor the
        // disk cache; otherwise the helper sees null while transform runs.
        bitmapPool.bitmapPool = if (options.memoryCachePolicy.writeEnabled || options.diskCachePolicy.writeEnabled) {
            null
        } else {
            pool
        }

        // 4️⃣ 执行子类实现的具体 transform
        val result = try {
            transform(scaled)
        } finally {
            bitmapPool.bitmapPool = prevPool
        }
        // A null result ends the fetch with nothing written to disk.
        if (result == null) return null

        // 5️⃣ 写入磁盘缓存
        writeToDiskCache(diskCacheKey, result)

        // 6️⃣ 返回最终结果
        return ImageFetchResult(result.asImage(), false, DataSource.MEMORY)
    }


    /**处理Bitmap（子类实现）*/
    protected abstract suspend fun transform(bitmap: Bitmap): Bitmap?

    companion object {
        /** Request extra: a pool the GL helper may draw into when the result is cached nowhere. */
        val bitmapPoolKey = Extras.Key<OffScreenGLSurfaceHelper.BitmapPool?>(default = null)

        /** Request extra: an already scaled input to use in place of the source bitmap. */
        val scaledBitmapKey = Extras.Key<Bitmap?>(default = null)
    }

    /**读取磁盘缓存 */
    private fun readFromDiskCache(cacheKey: String?): FetchResult? {
        // No key, disabled reads, no disk cache or no entry all give null, so the fetch
        // regenerates the bitmap; any exception counts as a miss too.
        if (cacheKey == null || !options.diskCachePolicy.readEnabled) return null
        return try {
            val diskCache = registry.diskCache ?: return null
            val snapshot = diskCache.openSnapshot(cacheKey) ?: return null

            // The snapshot is the source's closeable, so it stays open until the source is closed.
            SourceFetchResult(
                source = ImageSource(
                    file = snapshot.data,
                    fileSystem = diskCache.fileSystem,
                    closeable = snapshot
                ),
                mimeType = null,
                dataSource = DataSource.DISK
            )
        } catch (e: Exception) {
            null
        }
    }

    /**缩放Bitmap*/
    protected fun createScaledBitmap(): Bitmap? {
        if (sourceBitmap.isRecycled) return null

        // Undefined dimensions fall back to the source size, so a request without pixel sizes
        // returns the source as is.
        val targetWidth = (options.size.width as? Dimension.Pixels)?.px ?: sourceBitmap.width

        val targetHeight = (options.size.height as? Dimension.Pixels)?.px ?: sourceBitmap.height

        // 如果尺寸已定义且不同，执行缩放
        if (targetWidth == sourceBitmap.width && targetHeight == sourceBitmap.height) {
            return sourceBitmap
        }
        // A bitmap supplied under scaledBitmapKey replaces the source as the scaling input.
        val pool = options.getExtra(scaledBitmapKey)
        val bitmap = pool ?: sourceBitmap
        val size = options.size
        val width = (size.width as? Dimension.Pixels)?.px ?: bitmap.width

        val height = (size.height as? Dimension.Pixels)?.px ?: bitmap.height
        // 计算缩放比例
        val scale = DecodeUtils.computeSizeMultiplier(
            srcWidth = bitmap.width,
            srcHeight = bitmap.height,
            dstWidth = width,
            dstHeight = height,
            scale = options.scale
        )
        // Example: a 1000x800 input with a 500x500 target and Scale.FIT gives min(0.5, 0.625) =
        // 0.5, so the output is 500x400. Multipliers of 1 or more return the input unchanged, so
        // nothing is upscaled.
        val scaleFloat=scale.toFloat()
        if (scaleFloat >= 1f) return bitmap

        // 缩放Bitmap
        val newWidth = (bitmap.width * scaleFloat).roundToInt()
        val newHeight = (bitmap.height * scaleFloat).roundToInt()
        // HARDWARE bitmaps can't back a software Canvas, so that config becomes ARGB_8888 on API
        // 26 and above.
        val safeConfig = options.bitmapConfig.let { config ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                config == Bitmap.Config.HARDWARE
            ) {
                Bitmap.Config.ARGB_8888
            } else {
                config
            }
        }
        val parameters = mapOf(
            "width" to newWidth.toString(),
            "height" to newHeight.toString(),
            "scale" to scaleFloat.toString()
        )
        // generationId changes when the input's pixels are modified, so an edited bitmap misses
        // its old entry.
        val cacheKey = coil3.memory.MemoryCache.Key(
            key = "input_${System.identityHashCode(bitmap)}_${bitmap.generationId}_${newWidth}*$newHeight",
            extras = parameters
        )
        val memoryCacheValue = registry.memoryCache?.get(cacheKey)
        if (memoryCacheValue != null) {
            val image = memoryCacheValue.image
            return image.toBitmap()
        }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        val scaledBitmap = createBitmap(
            width = newWidth, height = newHeight,
            safeConfig
        )
        val canvas = Canvas(scaledBitmap)

        // Scaling the canvas by the same factor fits the whole input into the new bitmap.
        canvas.scale(scaleFloat, scaleFloat)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        registry.memoryCache?.set(cacheKey, coil3.memory.MemoryCache.Value(scaledBitmap.asImage(true), parameters))

        return scaledBitmap
    }

    /**写入磁盘缓存*/
    private suspend fun writeToDiskCache(cacheKey: String?, bitmap: Bitmap){
        // Compression and file writes run on the IO dispatcher.
        withContext(Dispatchers.IO) {
            if (cacheKey != null && options.diskCachePolicy.writeEnabled) {
                registry.diskCache?.let { diskCache ->
                    diskCache.openEditor(cacheKey)?.let { editor ->
                        try {
                            // use closes the sink before commit. PNG is lossless, so the quality
                            // of 100 has no effect.
                            diskCache.fileSystem.sink(editor.data, false).buffer().use { sink ->
                                // 将 Bitmap 压缩为 PNG 并写入 sink

                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, sink.outputStream())
                                sink.flush()
                            }
                            editor.commit() // 提交写入
                        } catch (e: Exception) {
                            // On failure the edit is aborted and abort errors are ignored; the
                            // fetch still returns the bitmap.
                            try {
                                // 写入失败时中止
                                editor.abort()
                            } catch (_: Exception) {
                            }
                        }
                    }
                }
            }
        }

    }

}

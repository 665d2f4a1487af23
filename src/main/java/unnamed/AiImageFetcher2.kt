/*
 * Implements a Coil fetcher that turns an image into an AI-produced result and then loads that
 * result through the same ImageLoader. fetch builds a cache key from the loader's keyer and reuses
 * a result URL stored in the disk cache under that key. On a miss, uploadImages uploads crop and
 * mask bitmaps, and fetch sends their names through either a task queue or a direct call, then
 * stores the returned URL under the key. uploadImages caches its uploaded file list as JSON under
 * "oss_input/" plus the key, so a repeat call skips decoding and uploading. Every exception raised
 * inside fetch leaves it as an AiExtensionException with a negative code.
 */
package unnamed

import coil3.size.Precision
import coil3.ImageLoader
import coil3.request.SuccessResult
import coil3.request.ImageRequest
import coil3.fetch.FetchResult
import coil3.fetch.Fetcher
import androidx.compose.ui.graphics.toAndroidRect
import coil3.getExtra
import coil3.request.Options
import coil3.request.bitmapConfig
import unnamed.BitmapUtils.resizeTo
import okhttp3.OkHttpClient
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.ralbenex.codeutils.NetworkUtils
import com.telsatec.aicore.exception.ViolationRegulationsException
import com.telsatec.aicore.model.AiQueueResult
import com.telsatec.aicore.model.AiResult
import com.telsatec.aiextension.exception.AiExtensionException
import com.telsatec.oss.OssFile
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.buffer

/**
 * AI 图片加载器2
 */
class AiImageFetcher2(
    private val keyPrefix: Any,
    private val imageId: Long,
    private val context: Options,
    private val config: ImageLoader,
    private val analytics: Lazy<OkHttpClient>,
    private val taskQueue: Lazy<AiApi>,
    private val uploader: Lazy<OssUploader>,
) : Fetcher {

    /**
     * Resolves a result URL, from the disk cache or from the AI service, then hands it to
     * fetchWithFetchers so the final image is fetched like any other URL.
     */
    override suspend fun fetch(): FetchResult? {
        try {
            // A null key from the registered keyers fails with -8. Prefixing with keyPrefix gives
            // the same image distinct entries under different prefixes.
            val baseKey =
                config.components.key(AspectRatio(imageId), context)
                    ?: throw AiExtensionException(-8, "key is null")
            val key = "$keyPrefix/$baseKey"

            // A cached URL skips the input bitmap, the upload and the AI request entirely.
            val url = config.diskCache?.let { diskCache ->
                DiskCacheStore.readString(diskCache, key)
            } ?: run {
                // Decoding is deferred. The block runs only if uploadImages finds no cached file
                // list, and a failed input load surfaces as -7.
                val lazyBitmap = LazyBitmap {
                    val bitmap = loadInputBitmap()?.toBitmapArgb()
                    if (bitmap != null) {
                        return@LazyBitmap bitmap
                    }
                    throw AiExtensionException(-7, "input is null")
                }

                val request = try {
                    uploadImages("oss_input/$key", lazyBitmap)
                } catch (e: Exception) {
                    // Failures inside uploadImages become code -4. The -7 thrown by LazyBitmap and
                    // cancellation go on to the outer mapping.
                    if (e is AiExtensionException || e is CancellationException) throw e
                    throw AiExtensionException(-4, e.message, e)
                }

                // The width and height come from the first uploaded file, which uploadImages sets
                // to the scaled crop size. The names of all uploaded files, two or four, are
                // passed in upload order. A null result from the builder throws
                // NullPointerException, which the outer catch maps to -1 or -2.
                val inpaintParams = buildInpaintRequest(
                    !VipManager.getInstance().isVip(),
                    request.first().width,
                    request.first().height,
                    *request.map { it.name }.toTypedArray()
                )!!

                // Only an explicit "false" skips the task queue.
                if (inpaintParams.queue != false) {
                    // Queue path: a null token fails with -6 and a non-success reply goes through
                    // throwQueueError. runTaskOnIo receives the progress listener from the request
                    // options and yields the URL.
                    val aiExtensionResult = taskQueue.value.enqueueRequest(
                        AiApi.fetchToken() ?: throw AiExtensionException(-6, null),
                        inpaintParams
                    )
                    if (!aiExtensionResult.isSuccess()) {
                        aiExtensionResult.throwQueueError()
                    }
                    TagKeys.setTagName(context, aiExtensionResult.data.task_id)
                    runTaskOnIo(
                        input = taskQueue.value,
                        api = analytics.value,
                        result = aiExtensionResult,
                        useDebug = true,
                        listener = context.getExtra(ScopeKeys2.progressKey)
                    )
                } else {
                    // Direct path: reports progress 0 of 1 before the single blocking call.
                    context.getExtra(ScopeKeys2.progressKey)?.onProgress(
                        TaskProgress(0, 1)
                    )
                    val aiExtensionResult = taskQueue.value.processRequest(
                        AiApi.fetchToken() ?: throw AiExtensionException(-6, null),
                        inpaintParams
                    )
                    // Only the first entry's URL is used. A missing list, an empty list or a null
                    // URL all fail with -9.
                    if (aiExtensionResult.isSuccess()) {
                        aiExtensionResult.data?.firstOrNull()?.url
                            ?.also {
                                TagKeys.setTagName(context, it)
                            }
                            ?: throw AiExtensionException(-9, "url is null")
                    } else {
                        aiExtensionResult.throwResultError()
                    }
                }
            }.also {
                // This also applies to both branches of the elvis, so a URL read from the cache is
                // written back again.
                config.diskCache?.let { diskCache ->
                    DiskCacheStore.writeString(diskCache, key, it)
                }
            }

            return fetchWithFetchers(url)
        } catch (e: Exception) {
            LogUtils2.e(e)
            // Mapping: own exceptions pass through, unknown host → -2, timeout → -3, cancellation
            // → -5, violation → -10.
            when (e) {
                is AiExtensionException -> throw e
                is UnknownHostException -> throw AiExtensionException(-2, e.message, e)
                is SocketTimeoutException -> throw AiExtensionException(-3, e.message, e)
                is CancellationException -> throw AiExtensionException(-5, e.message, e)
                is ViolationRegulationsException -> throw AiExtensionException(-10, e.message, e)
            }

            // Any other exception becomes -1 when NetworkUtils.isConnected() returns true, otherwise -2.
            if (NetworkUtils.isConnected()) {
                throw AiExtensionException(-1, e.message, e)
            }
            throw AiExtensionException(-2, e.message, e)
        }
    }

    /**
     * Maps the URL with the loader's mappers, then tries fetchers in registry order. When one
     * returns null, the search resumes just past the index it was found at, so it is never
     * retried.
     */
    private suspend fun fetchWithFetchers(url: String): FetchResult? {
        val data = config.components.map(url, context)
        var index = 0
        while (true) {
            val results = config.components.newFetcher(data, context, config, index) ?: break
            val result = results.first.fetch()
            if (result != null) {
                return result
            } else {
                index = results.second + 1
            }
        }
        // Reached only when no registered fetcher returned a result for the mapped data.
        IllegalStateThrower2.throwWithMessage(
            "Unable to create a fetcher that supports: ",
            data,
        )
        return null
    }

    /**
     * Loads the source image through the same loader, capped near MAX_DIMENSION in ARGB_8888. Any
     * non-success result yields null, which LazyBitmap turns into -7.
     */
    private suspend fun loadInputBitmap(): SuccessResult? {
        val request = ImageRequest.Builder(context.context)
            .data(keyPrefix)
            .data(keyPrefix)
            .size(MAX_DIMENSION)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .precision(Precision.INEXACT)
            .build()
        val result = config.execute(request)
        if (result is SuccessResult) {
            return result
        }
        return null
    }

    private suspend fun uploadImages(key: String, bitmap: LazyBitmap): List<OssFile> {
        // Reuse the file list already uploaded for this key.
        val cache = config.diskCache
        // A snapshot that can't be read or parsed is logged and treated as a miss, so the images
        // are uploaded again.
        val ossFiles = if (cache != null) {
            try {
                cache.openSnapshot(key)?.use {
                    cache.fileSystem.source(it.data).buffer().use { source ->
                        val stream = source.inputStream()
                        val gson = GsonHolder.gson()
                        gson.newJsonReader(InputStreamReader(stream)).use { reader ->
                            gson.fromJson<List<OssFile>>(reader, GsonHolder.listType(OssFile::class.java))
                        }
                    }
                }
            } catch (e: Exception) {
                LogUtils2.e("readJson", e)
                null
            }
        } else {
            null
        }
        if (ossFiles != null) {
            return ossFiles
        }

        val resultOssFiles = ArrayList<OssFile>()

        // The first point where the input image is actually decoded.
        val bitmapArgb = bitmap.load()
        // Worked example: if computeSize returns width 1024 for a crop 2048 wide, the scale is
        // 0.5. scaleWithLimit then shrinks the crop by that factor, limited by MAX_DIMENSION.
        val crop = CropRectCalculator.calculateBitmapCrop(bitmapArgb, imageId)
        val size = SizeUtils.computeSize(crop.width, crop.height, MAX_DIMENSION)
        val scale = size.width.toFloat() / crop.width
        val crop2 = crop.scaleWithLimit(scale, MAX_DIMENSION)
        LogUtils2.e(crop2)

        // resizeTo may hand back the same object, which is why the source is recycled only when it
        // differs from bitmapArgb, which is still needed below.
        val src = bitmapArgb.resizeTo(crop2.rect.width, crop2.rect.height)
        LogUtils2.e("uploadImage src", src)
        val srcOss = uploader.value.uploadBitmap(src, false)
        resultOssFiles.add(srcOss)
        LogUtils2.e("uploadImage src success")
        if (src != bitmapArgb) {
            src.recycle()
        }

        // The mask matches src in size and is entirely black.
        val mask = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        mask.eraseColor(Color.BLACK)
        LogUtils2.e("uploadImage mask", mask)
        val maskOss = uploader.value.uploadBitmap(mask, false)
        resultOssFiles.add(maskOss)
        LogUtils2.e("uploadImage mask success")
        mask.recycle()

        // Only when exceedsBothDimensions holds are two more files uploaded: a padded source at
        // crop2's full size and a matching mask.
        if (crop2.exceedsBothDimensions()) {
            val srcLarge =
                Bitmap.createBitmap(crop2.width, crop2.height, Bitmap.Config.ARGB_8888)
            val pool = Canvas(srcLarge)
            val pt = PaintHelper.newPaint()
            pool.drawColor(Color.WHITE)
            // The whole input bitmap is scaled into crop2.rect, and the area around it stays
            // white.
            pool.drawBitmap(bitmapArgb, null, crop2.rect.toAndroidRect(), pt)

            val srcLargeOss = uploader.value.uploadBitmap(srcLarge, false)
            resultOssFiles.add(srcLargeOss)
            srcLarge.recycle()

            val maskLarge =
                Bitmap.createBitmap(crop2.width, crop2.height, Bitmap.Config.ARGB_8888)

            // Worked example: a rect of 0,0,1000,800 becomes 10,10,990,790, so the mask is black
            // inside and white in a 10-pixel band along the rect's edges and everywhere outside
            // it.
            val rect = crop2.rect.toAndroidRect()
            rect.inset(10, 10)
            // The same Canvas and Paint are reused. The paint's color and style are set here
            // because it was last used for drawing the bitmap.
            pool.setBitmap(maskLarge)
            pool.drawColor(Color.WHITE)
            pt.color = Color.BLACK
            pt.style = Paint.Style.FILL
            pool.drawRect(rect, pt)
            val maskLargeOss = uploader.value.uploadBitmap(maskLarge, false)
            resultOssFiles.add(maskLargeOss)
            maskLarge.recycle()
        }

        // This is set after uploading, so it changes only the returned list and the cached JSON,
        // which is where fetch reads the size from.
        resultOssFiles.first().width = crop2.width
        resultOssFiles.first().height = crop2.height

        // The file list is written on the IO dispatcher. Any failure is only printed, and the
        // uploaded list is still returned.
        withContext(Dispatchers.IO) {
            val diskCache = config.diskCache
            if (diskCache != null) {
                var removed = false
                try {
                    if (resultOssFiles == null) {
                        removed = diskCache.remove(key)
                    } else {
                        // A null editor means nothing is cached for this call.
                        val snapshot = diskCache.openEditor(key)
                        if (snapshot != null) {
                            try {
                                diskCache.fileSystem.sink(snapshot.data, false)
                                    .buffer()
                                    .use { sink ->
                                        val stream = sink.outputStream()
                                        val gson = GsonHolder.gson()
                                        gson.newJsonWriter(OutputStreamWriter(stream)).use { writer ->
                                            gson.toJson(
                                                resultOssFiles,
                                                GsonHolder.listType(OssFile::class.java),
                                                writer
                                            )
                                            writer.flush()
                                        }
                                    }
                                // Commit publishes the JSON. On a write error the entry is aborted
                                // instead, so a partial file is never left under the key.
                                snapshot.commit()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                snapshot.abort()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                removed
            } else {
                null
            }
        }

        return resultOssFiles
    }

    /**
     * Loads the bitmap once and keeps it for later calls.
     */
    class LazyBitmap(
        private val action: suspend () -> Bitmap,
    ) {
        /**
         * Stays null until action succeeds. A throwing action leaves it null, so the next load
         * runs action again.
         */
        private var bitmap: Bitmap? = null

        suspend fun load(): Bitmap {
            return bitmap ?: action().also { bitmap = it }
        }
    }

    /**
     * Server code 18 becomes -10 and keeps the server message when present. Any other code becomes
     * -9 with a generic message.
     */
    private fun AiQueueResult.throwQueueError(): Nothing {
        val code = if (this.code == 18)
            -10
        else
            -9
        val message = if (this.code == 18)
            this.message ?: "违反规定"
        else
            "aiExtensionResult is not success"
        throw AiExtensionException(code, message)
    }


    /**
     * Same mapping as throwQueueError, applied to direct-call results.
     */
    private fun AiResult.throwResultError(): Nothing {
        val code = if (this.code == 18)
            -10
        else
            -9
        val message = if (this.code == 18)
            this.message ?: "违反规定"
        else
            "aiExtensionResult is not success"
        throw AiExtensionException(code, message)
    }

    companion object {
        /**
         * Caps the input load size, the computeSize target and the scaleWithLimit limit.
         */
        const val MAX_DIMENSION = 1024
    }

}

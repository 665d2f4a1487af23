/*
 * Implements a Coil Fetcher that turns the image named by key into a styled result URL, then
 * downloads that URL through the image loader's own fetchers. fetch first looks for a stored
 * result URL in the disk cache. On a miss it uploads the input, reviews the uploaded URL, builds a
 * hair mask and uploads it, then sends both upload names in one AI request. The mask may be merged
 * with a reference image when a usable face is found. Decoding of the input is shared through one
 * LazyBitmap. Upload records, face data and the mask are each kept as disk-cache entries so a
 * repeated fetch can skip finished steps. Every exception leaving fetch is mapped to AiException.
 */
package unnamed

import okhttp3.OkHttpClient
import coil3.size.Precision
import coil3.request.bitmapConfig
import coil3.request.allowHardware
import coil3.request.SuccessResult
import coil3.request.ImageRequest
import coil3.ImageLoader
import com.telsatec.aicore.model.AiRequestBody
import coil3.fetch.FetchResult
import coil3.fetch.Fetcher
import coil3.getExtra
import coil3.request.Options
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okio.buffer
import android.graphics.Bitmap
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceLandmark
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.imagehelper.ImageHelperKit
import com.telsatec.aicore.api.ImageContentReviewAPI
import com.telsatec.aicore.exception.AiException
import com.telsatec.aihair.style.source.FaceData
import com.telsatec.oss.OssFile
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * 对 LazyBitmap.get 的挂起函数引用
 */
class BitmapGetFunction(private val receiver: ImageRepairPipeline.LazyBitmap) : suspend () -> Bitmap? {
	/**
	 * Delegates to LazyBitmap.load, so every invocation after the first successful one returns the
	 * same cached bitmap.
	 */
	override suspend fun invoke(): Bitmap? = receiver.load()
}

/**
 * 将成功回调转交给函数
 */
class SuccessListener(private val listener: (Any?) -> Unit) : OnSuccessListener<Any?> {
	/**
	 * Passes the Task result through unchanged to the wrapped function.
	 */
	override fun onSuccess(result: Any?) {
		listener(result)
	}
}

/**
 * 以结果值恢复协程
 */
class ResumeOnSuccess(private val continuation: Continuation<Any?>) : (Any?) -> Unit {
	/**
	 * A continuation may be resumed only once, so this and ResumeOnFailure must not both fire for
	 * the same continuation.
	 */
	fun resumeWithValue(value: Any?): Unit {
		continuation.resumeWith(Result.success(value))
	}

	/**
	 * Lets an instance serve as a plain (Any?) -> Unit callback, for example inside
	 * SuccessListener.
	 */
	override fun invoke(value: Any?) {
		resumeWithValue(value)
	}
}

/**
 * 以异常恢复协程
 */
class ResumeOnFailure(private val continuation: Continuation<Any?>) : OnFailureListener {
	/**
	 * The suspended caller sees this exception thrown at its suspension point.
	 */
	override fun onFailure(e: Exception): Unit {
		continuation.resumeWith(Result.failure(e))
	}
}

/**
 * key is both the data decoded as the input image and the suffix of every cache entry. requestType
 * supplies the prompts and the optional reference image. The extras in context carry the progress
 * listener. faceDetector is Lazy, so the ML Kit detector is created only when detectFace misses
 * its cache.
 */
class ImageRepairPipeline(
    private val key: Any,
    private val requestType: HairResult,
    private val context: Options,
    private val imagePipeline: ImageLoader,
    private val taskRunner: OkHttpClient,
    private val aiHairService: AiApi,
    private val maskSource: SplitApi,
    private val faceDetector: Lazy<FaceDetector>,
    private val bitmapStore: OssUploader,
) : Fetcher {

    /**
     * Created on the first reviewImage call; when AppFeatures.isOverseas() is true that call
     * returns early, so the API is never created.
     */
    private val reviewApi: ImageContentReviewAPI by lazy { createReviewApi() }

    /**
     * Stores the bitmap only after the loader returns. If the loader throws, bitmap stays null and
     * the next load runs the loader again.
     */
    class LazyBitmap(private val loader: suspend () -> Bitmap) {
        private var bitmap: Bitmap? = null
        suspend fun load(): Bitmap {
            return bitmap ?: loader().also { bitmap = it }
        }
    }

    /**
     * Upload must come before review because review works on the uploaded URL. Review comes before
     * any mask, face or AI work, so a rejected image costs only the input upload.
     */
    override suspend fun fetch(): FetchResult? {
        try {
            // Coil's registered keyers build this prefix for the HairResult. When no keyer handles
            // it the result is null and the fetch fails with code -8.
            val cacheKeyPrefix = imagePipeline.components.key(requestType, context)
                ?: throw AiException(-8)

            // For example, prefix "p1" and key "img.jpg" give "p1/img.jpg". The same style and
            // input therefore share one stored result URL.
            val cacheKey = "$cacheKeyPrefix/$key"
            val cached = imagePipeline.diskCache?.let {
                DiskCacheStore.readString(it, cacheKey)
            }

            if (cached != null) {
                // The stored value is a result URL, so a hit skips the whole pipeline and only
                // downloads it.
                return fetchWithFetchers(cached)
            }

            // A null SuccessResult, meaning the decode failed, becomes AiException(-7). When the
            // input upload record and the mask are both cached, this loader never runs.
            val lazyInputBitmap = LazyBitmap {
                loadInputBitmap()?.toBitmapArgb() ?: throw AiException(-7)
            }

            // Reuses the upload record stored under "oss_input/$key" unless it is missing or
            // empty.
            val inputOssFile = loadOssFileCached("oss_input/$key") {
                lazyInputBitmap.load()
            }
            // Base path for the mask upload record; processHairImage appends the reference image
            // to it when merging.
            val maskOssPath = "oss_mask/$key"

            if (!reviewImage(inputOssFile.url)) {
                throw AiException(-9, "Image review failed")
            }

            val maskOssFile = processHairImage(maskOssPath, lazyInputBitmap)

            // Width and height come from the upload record, which loadOssFileCached fills from the
            // uploaded bitmap.
            val request = buildAiRequestBody(
                requestType,
                inputOssFile.name,
                maskOssFile.name,
                inputOssFile.width,
                inputOssFile.height
            )

            // Queued tasks are polled for the result url, otherwise the result comes back directly
            val url = if (request.queue != false) {
                // A null token ends the queued path with code -6.
                val service = aiHairService
                val token = AiApi.fetchToken()
                    ?: throw AiException(-6)
                // When submission fails, the server's message is carried in the AiException.
                val submitResult = service.enqueueRequest(token, request)
                if (!submitResult.isSuccess()) {
                    throw AiException(-9, submitResult.message)
                }
                // In the queued path the tag is the task id; in the direct path it is the result
                // URL.
                TagKeys.setTagName(context, submitResult.data.task_id)
                // Receives the submit result and the progress listener from the request extras,
                // and yields the result URL.
                runTaskOnIo(aiHairService, taskRunner, submitResult, true, context.getExtra(ScopeKeys2.progressKey))
            } else {
                // Reports 0 of 1 before the single blocking call, because this path has no
                // intermediate updates.
                context.getExtra(ScopeKeys2.progressKey)?.onProgress(TaskProgress(0, 1))
                val service = aiHairService
                // This RuntimeException is not an AiException, so mapException turns it into -1
                // when the network is connected and -2 otherwise.
                val token = AiApi.fetchToken()
                    ?: throw RuntimeException()
                val result = service.processRequest(token, request)
                if (!result.isSuccess()) {
                    throw AiException(-9, "aiHairResult is not success")
                }
                // Takes the URL of the first result entry only. An empty list or a null URL both
                // end with code -9.
                val resultUrl = result.data?.firstOrNull()?.url
                    ?: throw AiException(-9, "aiHairResult is not success")
                TagKeys.setTagName(context, resultUrl)
                resultUrl
            }

            // Written only after a URL was obtained, so failed runs leave no result entry and are
            // retried in full next time.
            imagePipeline.diskCache?.let {
                DiskCacheStore.writeString(it, cacheKey, url)
            }
            return fetchWithFetchers(url)
        } catch (e: Exception) {
            // Also wraps failures from fetchWithFetchers, such as its "Unable to create a fetcher"
            // error, which becomes -1 or -2.
            throw mapException(e)
        }
    }

    /**
     * Order matters: an AiException passes unchanged and the specific network types are tested
     * before the connectivity check. For example, an IOException while offline yields -2, and the
     * same exception while connected yields -1. Coroutine cancellation is also a
     * CancellationException on the JVM, so it becomes code -5.
     */
    private fun mapException(e: Exception): Exception {
        return when {
            e is AiException -> e
            e is UnknownHostException -> AiException(-2, e)
            e is SocketTimeoutException -> AiException(-4, e)
            e is CancellationException -> AiException(-5, e)
            NetworkUtils.isConnected() -> AiException(-1, e)
            else -> AiException(-2, e)
        }
    }

    private fun createReviewApi(): ImageContentReviewAPI {
        return ImageContentReviewAPI.createApi()
    }

    /**
     * Bridges a Play Services Task to a suspend call. suspendCoroutine ignores cancellation, so
     * the caller stays suspended until the task completes. Listeners added without an executor run
     * on the main thread.
     */
    private suspend fun <T> Task<T>.awaitTask(): T = suspendCoroutine { continuation ->
        addOnSuccessListener { continuation.resume(it) }
            .addOnFailureListener { continuation.resumeWithException(it) }
    }

    /**
     * Decodes the image named by key through the same image loader.
     */
    private suspend fun loadInputBitmap(): SuccessResult? {
        return loadBitmap(key)
    }

    /**
     * Hardware bitmaps are disabled and ARGB_8888 is forced so that ML Kit and the mask code can
     * read the pixels. With INEXACT precision the decode is only roughly fitted to a MAX_SIZE by
     * MAX_SIZE box. Any non-success result returns null.
     */
    suspend fun loadBitmap(data: Any): SuccessResult? {
        val request = ImageRequest.Builder(context.context)
            .data(data)
            .size(MAX_SIZE)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .allowHardware(false)
            .precision(Precision.INEXACT)
            .build()
        return imagePipeline.execute(request) as? SuccessResult
    }

    /**
     * Caches FaceData as JSON under outputOssFileName. Unlike loadOssFileCached, a cached default
     * FaceData is returned as-is, so a face that was once rejected stays rejected for this key.
     */
    private suspend fun detectFace(outputOssFileName: String, lazyInputBitmap: LazyBitmap): FaceData {
        val diskCache = imagePipeline.diskCache
        if (diskCache != null) {
            val cachedData = try {
                diskCache.openSnapshot(outputOssFileName)?.use { snapshot ->
                    diskCache.fileSystem.source(snapshot.data).buffer().use { source ->
                        val gson = GsonHolder.gson()
                        gson.newJsonReader(InputStreamReader(source.inputStream())).use { reader ->
                            gson.fromJson<FaceData>(reader, FaceData::class.java)
                        }
                    }
                }
            } catch (e: Exception) {
                // A broken or unreadable entry is logged and treated as a miss.
                LogUtils2.log("readJson", e)
                null
            }
            if (cachedData != null) {
                return cachedData
            }
        }

        val faceDetector = faceDetector.value
        val inputBitmap = lazyInputBitmap.load()
        val fd = try {
            val inputImage = InputImage.fromBitmap(inputBitmap, 0)
            // result.first() throws NoSuchElementException when no face is found. The catch below
            // turns that into a default FaceData.
            val result = faceDetector.process(inputImage).awaitTask()
            val face = result.first()
            val rotation = face.headEulerAngleY
            // headEulerAngleY is the head's yaw in degrees. For example, 15f falls outside the
            // range and gives a default FaceData, while 8f goes on to the eye check.
            if (rotation !in -12f..12f) FaceData() // 数据全部定义为默认值
            else {
                val w = inputBitmap.width
                val h = inputBitmap.height
                val ll = face.getLandmark(FaceLandmark.LEFT_EYE)?.position
                val rl = face.getLandmark(FaceLandmark.RIGHT_EYE)?.position
                // Both eye landmarks are needed; if either is missing, the face is treated as
                // unusable.
                if (ll == null || rl == null) FaceData() // 数据全部定义为默认值
                else FaceData(w, h, ll, rl)
            }
        } catch (e: Exception) {
            // Default results are also written to the cache below, so detection is not retried for
            // this key.
            FaceData()
        }

        if (diskCache != null) {
            try {
                val editor = diskCache.openEditor(outputOssFileName)
                if (editor != null) {
                    try {
                        // The editor is aborted when the write fails, so no half-written JSON is
                        // committed; failures here never fail the fetch.
                        diskCache.fileSystem.sink(editor.data, false).buffer().use { sink ->
                            val gson = GsonHolder.gson()
                            gson.newJsonWriter(OutputStreamWriter(sink.outputStream())).use { writer ->
                                gson.toJson(fd, FaceData::class.java, writer)
                                writer.flush()
                            }
                        }
                        editor.commit()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        editor.abort()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // 缓存失败不影响主要逻辑
            }
        }

        return fd
    }

    private suspend fun reviewImage(imageUrl: String): Boolean {
        if (AppFeatures.isOverseas()) {
            return true
        }

        // Applies the current log settings for the call and restores the previous ones afterwards
        val urlLogOffset = LogUtils2.settings.stackOffset
        val urlLogCount = LogUtils2.settings.methodCount
        if (LogUtils2.settings.isEnabled) {
            val (previousOffset, previousCount) = synchronized(LogUtils2.settings) {
                LogUtils2.settings.stackOffset to LogUtils2.settings.methodCount
            }
            LogUtils2.settings.stackOffset = urlLogOffset
            LogUtils2.settings.methodCount = urlLogCount
            try {
                LogUtils2.e("reviewImage url: $imageUrl")
            } finally {
                synchronized(LogUtils2.settings) {
                    // Restores the previous values only if nothing changed them during the log
                    // call, so a concurrent change is not overwritten.
                    if (LogUtils2.settings.stackOffset == urlLogOffset && LogUtils2.settings.methodCount == urlLogCount) {
                        LogUtils2.settings.stackOffset = previousOffset
                        LogUtils2.settings.methodCount = previousCount
                    }
                }
            }
        }

        // The URL text itself is the request body.
        val requestBody = imageUrl.toRequestBody("multipart/form-data".toMediaType())
        val result = reviewApi.reviewImage(requestBody)

        val resultLogOffset = LogUtils2.settings.stackOffset
        val resultLogCount = LogUtils2.settings.methodCount
        if (LogUtils2.settings.isEnabled) {
            val (previousOffset, previousCount) = synchronized(LogUtils2.settings) {
                LogUtils2.settings.stackOffset to LogUtils2.settings.methodCount
            }
            LogUtils2.settings.stackOffset = resultLogOffset
            LogUtils2.settings.methodCount = resultLogCount
            try {
                LogUtils2.e("reviewImage result: $result")
            } finally {
                synchronized(LogUtils2.settings) {
                    if (LogUtils2.settings.stackOffset == resultLogOffset && LogUtils2.settings.methodCount == resultLogCount) {
                        LogUtils2.settings.stackOffset = previousOffset
                        LogUtils2.settings.methodCount = previousCount
                    }
                }
            }
        }
        // Only code 0 counts as a pass; any other code makes fetch throw -9.
        return result.code == 0
    }


    /**
     * Caches the final optimized mask bitmap under "mask/$key", so a hit skips both the split call
     * and the optimization.
     */
    private suspend fun maskBitmap(maskSource: SplitApi, inputBitmap: Bitmap): Bitmap {
        val cacheKey = "mask/$key"
        val cached = imagePipeline.diskCache?.let { cache ->
            DiskCacheStore.loadBitmap(cache, cacheKey)
        }

        if (cached != null) {
            LogUtils2.log("getMask", "read from disk cache", cached)
            return cached
        }

        // 否则先进行 mask 检测
        val splitBitmap = try {
            // A null result hits !! and an empty bitmapList makes first() throw; both end as
            // AiException(-2).
            maskSource.splitImages(arrayOf(inputBitmap)).getOrThrow()!!.bitmapList.first()
        } catch (e: Exception) {
            // Cancellation is rethrown raw here, but fetch's mapException still turns it into -5.
            if (e is CancellationException) throw e
            if (e is SocketTimeoutException) throw AiException(-4, e)
            throw AiException(-2, e)
        }
        val resultBitmap = splitBitmap.let {
            if (it.width == inputBitmap.width && it.height == inputBitmap.height) {
                it
            } else {
                // Scales the mask to the input size with filtering, so it lines up pixel for pixel
                // with the uploaded input. For example, a 480x640 mask for a 960x1280 input
                // becomes 960x1280.
                Bitmap.createScaledBitmap(it, inputBitmap.width, inputBitmap.height, true)
            }
        }
        // The cache write shares this try, so a failing write also surfaces as AiException(-3).
        try {
            val optimizedBitmap = ImageHelperKit.INSTANCE.optimizeAiHairMask(resultBitmap, 20)
            imagePipeline.diskCache?.let { cache ->
                DiskCacheStore.writeBitmap(cache, cacheKey, optimizedBitmap)
            }
            return optimizedBitmap
        } catch (e: Exception) {
            throw AiException(-3, e)
        }
    }


    /**
     * Decodes the input again through loadInputBitmap instead of sharing the fetch's LazyBitmap; a
     * mask cache hit still needs that decode.
     */
    suspend fun generateMask(): Bitmap {
        return maskBitmap(
            maskSource,
            loadInputBitmap()?.toBitmapArgb() ?: throw AiException(-7)
        )
    }

    /**
     * Uploads one of three masks: the plain mask when no reference image or no usable face exists,
     * otherwise a mask merged with the reference image under a longer path.
     */
    private suspend fun processHairImage(ossPath: String,
                                         inputLazyBitmap: LazyBitmap): OssFile {
        // Without a reference image or a usable face only the plain mask is uploaded
        val referenceImage = requestType.image
            ?: return loadOssFileCached(ossPath) {
                maskBitmap(maskSource, inputLazyBitmap.load())
            }

        // Face data is cached apart from the upload record, so the detector runs at most once per
        // key while that cache holds.
        val faceData = detectFace("face/$key", inputLazyBitmap)
        if (faceData.isEmpty()) {
            return loadOssFileCached(ossPath) {
                maskBitmap(maskSource, inputLazyBitmap.load())
            }
        }

        // The reference image is part of the key, so each reference gets its own upload. For
        // example, "oss_mask/k" with "r.png" becomes "oss_mask/k/r.png".
        return loadOssFileCached("$ossPath/$referenceImage") {
            // If the reference fails to decode, the unmerged mask is uploaded under the merged
            // path.
            val image = loadBitmap(referenceImage)?.toBitmapArgb()
            if (image == null) {
                generateMask()
            } else {
                faceData.mergeMask(generateMask(), image)
            }
        }
    }

    /**
     * block runs only when there is no usable cached record, and key here shadows the class's key
     * field. Empty records count as misses and are uploaded again.
     */
    private suspend fun loadOssFileCached(key: String, block: suspend () -> Bitmap): OssFile {
        val diskCache = imagePipeline.diskCache
        if (diskCache != null) {
            val cachedFile = try {
                diskCache.openSnapshot(key)?.use { snapshot ->
                    diskCache.fileSystem.source(snapshot.data).buffer().use { source ->
                        val gson = GsonHolder.gson()
                        gson.newJsonReader(InputStreamReader(source.inputStream())).use { reader ->
                            gson.fromJson<OssFile>(reader, OssFile::class.java)
                        }
                    }
                }
            } catch (e: Exception) {
                LogUtils2.log("readJson", e)
                null
            }
            if (cachedFile != null) {
                LogUtils2.log("getOssFile", "read from disk cache", cachedFile)
                if (!cachedFile.isEmpty) return cachedFile
            }
        }

        val bitmap = block.invoke()

        // The upload record does not carry the image size, so width and height are set before the
        // record is serialized and cached.
        val ossFile = bitmapStore.uploadBitmap(bitmap, false)
        ossFile.width = bitmap.width
        ossFile.height = bitmap.height
        if (diskCache != null) {
            try {
                val editor = diskCache.openEditor(key)
                if (editor != null) {
                    try {
                        diskCache.fileSystem.sink(editor.data, false).buffer().use { sink ->
                            val gson = GsonHolder.gson()
                            gson.newJsonWriter(OutputStreamWriter(sink.outputStream())).use { writer ->
                                gson.toJson(ossFile, OssFile::class.java, writer)
                                writer.flush()
                            }
                        }
                        editor.commit()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        editor.abort()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Logged even when there is no disk cache or the write failed.
        LogUtils2.log("getOssFile", "write to disk cache", ossFile)
        return ossFile
    }

    /**
     * Maps the result URL with Coil's mappers, then tries the registered fetchers in order.
     */
    private suspend fun fetchWithFetchers(cacheKey: String): FetchResult? {
        val type = imagePipeline.components.map(cacheKey, context)

        var index = 0
        while (true) {
            // newFetcher returns a fetcher together with its position. Searching again from next +
            // 1 skips fetchers already tried, and a null fetch result moves on to the next one.
            val (fetcher, next) = imagePipeline.components.newFetcher(type, context, imagePipeline, index)
                ?: error("Unable to create a fetcher that supports: $type")
            index = next + 1

            val fetchResult = fetcher.fetch()
            if (fetchResult != null) {
                return fetchResult
            }
        }
    }

    /**
     * The hair request: the input with its hair mask inpainted by the style's prompts, queued for
     * users who are not VIP, as buildInpaintRequest builds the inpaint units.
     */
    private fun buildAiRequestBody(
        style: HairResult,
        inputName: String,
        maskName: String,
        width: Int,
        height: Int,
    ): AiRequestBody {
        // The queue flag is the negation of VIP status. A null body ends with code -9.
        val body = buildInpaintRequest(!VipManager.getInstance().isVip(), width, height, inputName, maskName)
            ?: throw AiException(-9, "request is null")
        // Prompts are joined with commas, so ["a", "b"] becomes "a,b".
        return body.copy(prompt = style.prompts.joinToString(","))
    }

    companion object {
        /**
         * Decode target for both the input and the reference image.
         */
        const val MAX_SIZE = 960
    }

}

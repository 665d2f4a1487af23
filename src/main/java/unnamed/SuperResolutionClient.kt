/*
 * Uploads a bitmap to object storage, asks a remote super-resolution service to enhance it, and
 * can download the resulting image back as a Bitmap. processBitmap checks the bitmap and encodes
 * it to a temporary PNG or JPEG under the size limit. It uploads that file through the lazily
 * built storage client and passes the returned URL to submitEnhanceTask, which sends a signed POST
 * and parses the JSON reply. Calling prepareBitmap first shrinks an image into the bounds that
 * validateBitmap enforces. Every HTTP call goes through awaitCall, which turns OkHttp's callback
 * into a cancellable suspension.
 */
package unnamed

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.ralbenex.photorecover.aliyun.SuperResolutionApiException
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resumeWithException
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * The default client gives connect, read, write and whole-call phases five minutes each, since
 * uploads and enhancement replies can be slow; pass a client to override all of them.
 */
class SuperResolutionClient(
    context: Context,
    s: String,
    private val httpClient: OkHttpClient = ServerSetting.apply(OkHttpClient.Builder())
        .connectTimeout(5, TimeUnit.MINUTES)
        .readTimeout(5, TimeUnit.MINUTES)
        .writeTimeout(5, TimeUnit.MINUTES)
        .callTimeout(5, TimeUnit.MINUTES)
        .build()
) {
    private val appContext = context.applicationContext

    /**
     * Built on first use only, so constructing this class does no storage setup; the constructor
     * argument s is captured for that moment.
     */
    private val ossClient: OssStorage by lazy {
        createOssClient(s)
    }

    private fun createOssClient(s: String): OssStorage {
        val requestedContext = appContext!!
        return OssStorage(
            requestedContext,
            s,
            "photo-retouch",
            "oss-cn-shanghai.aliyuncs.com",
            SERVICE_NAME,
            { RetrofitFactory.getRetrofit(it) }
        )
    }

    /**
     * Runs on the IO dispatcher and returns a mutable bitmap, so callers can draw on the result.
     */
    suspend fun downloadBitmap(url: String): Bitmap = withContext(Dispatchers.IO) {
        if (url.isBlank()) {
            Preconditions3.fail("图片 URL 不能为空")
        }
        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        val call = httpClient.newCall(request)
        awaitCall(call).use { response ->
            if (!response.isSuccessful) {
                throw IOException("下载图片失败（${response.describeResponse()}）")
            }
            val body = response.body!!
            val contentType = body.contentType()
            // A missing Content-Type counts as non-image, as does any type whose main part lacks
            // "image".
            if (contentType == null || !contentType.type.contains("image", ignoreCase = true)) {
                val contentLength = body.contentLength()
                // Small non-image bodies are usually error pages, so include their text.
                if (contentLength > 0L && contentLength < 10240L) {
                    val bodyText = body.string()
                    throw IOException(
                        "下载图片失败，响应内容不是图片（${response.describeResponse()}），响应内容：$bodyText"
                    )
                }
                throw IOException("下载图片失败，响应内容不是图片（${response.describeResponse()}）")
            }
            val bytes = body.bytes()
            val decodeOptions = BitmapFactory.Options()
            decodeOptions.inMutable = true
            decodeOptions.inPremultiplied = true
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, decodeOptions)
                ?: throw IOException("下载图片失败，无法解码图片（${response.describeResponse()}）")
        }
    }

    /**
     * Validation happens before any IO, so a bad bitmap, credentials or options fail without
     * touching the disk or network.
     */
    suspend fun processBitmap(
        bitmap: Bitmap,
        credentials: SuperResolutionCredentials,
        options: SuperResolutionOptions = SuperResolutionOptions()
    ): SuperResolutionResponse {
        validateBitmap(bitmap)
        credentials.validate()
        options.validate()

        val uploadedUrl: String = withContext(Dispatchers.IO) {
            val tempImageDir = File(appContext.cacheDir, "temp_images")
            if (!tempImageDir.exists() && !tempImageDir.mkdirs()) {
                Preconditions3.fail("无法创建临时图片目录")
            }
            // Bitmaps with alpha are stored as PNG to keep transparency; all others go to JPEG,
            // which the size loop in compressToFile can shrink.
            val hasAlpha = bitmap.hasAlpha()
            // The random UUID keeps concurrent calls from writing to the same temp file.
            val tempImageFile = File(
                tempImageDir,
                "super_resolution_${UUID.randomUUID()}.${if (hasAlpha) "png" else "jpg"}"
            )
            try {
                compressToFile(bitmap, tempImageFile, hasAlpha)
                ossClient.uploadFile(tempImageFile, SERVICE_NAME, tempImageFile.name)!!.url
            } finally {
                tempImageFile.delete()
            }
        }

        return submitEnhanceTask(
            imageUrl = uploadedUrl,
            credentials = credentials,
            options = options
        )
    }

    suspend fun submitEnhanceTask(
        imageUrl: String,
        credentials: SuperResolutionCredentials,
        options: SuperResolutionOptions = SuperResolutionOptions()
    ): SuperResolutionResponse {
        if (imageUrl.isBlank()) {
            Preconditions3.fail("图片 URL 不能为空")
        }
        credentials.validate()
        options.validate()

        // Keys are trimmed because stray whitespace would change the signature; the task
        // parameters travel inside the signed URL, which is why the POST body below is an empty
        // form.
        val signedUrl = AliyunRequestSigner.buildSignedUrl(
            request = UpscaleRequest(
                url = imageUrl,
                upscaleFactor = options.upscaleFactor,
                outputFormat = options.outputFormat,
                outputQuality = options.outputQuality,
            ),
            accessKeyId = credentials.accessKeyId.trim(),
            accessKeySecret = credentials.secretKey.trim()
        )
        val request = Request.Builder()
            .url(signedUrl)
            .post(FormBody.Builder().build())
            .build()

        val call = httpClient.newCall(request)
        return awaitCall(call).use { response ->
            parseResponse(response)
        }
    }

    /**
     * Suspends until OkHttp answers and hands back an open Response that the caller must close, as
     * both callers do with use.
     */
    private suspend fun awaitCall(call: Call): Response {
        return suspendCancellableCoroutine { continuation ->
            call.enqueue(object : Callback {
                // The isActive check skips resuming a coroutine that was already cancelled.
                override fun onFailure(call: Call, e: IOException) {
                    if (continuation.isActive) {
                        continuation.resumeWithException(e)
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    if (continuation.isActive) {
                        // If the coroutine is cancelled after this resume but before it receives
                        // the response, the handler closes the response so its connection is not
                        // leaked.
                        continuation.resume(response) { _, closeableResponse, _ ->
                            closeQuietly(closeableResponse)
                        }
                    } else {
                        // Nobody is waiting any more, so the response is closed here instead of
                        // being dropped open.
                        closeQuietly(response)
                    }
                }
            })
            // Cancelling the coroutine aborts the HTTP call, which then reports through onFailure
            // and is ignored by the isActive check.
            continuation.invokeOnCancellation {
                call.cancel()
            }
        }
    }

    /**
     * Reads the whole body once, since an OkHttp body can be consumed only a single time.
     */
    private fun parseResponse(response: Response): SuperResolutionResponse {
        val bodyText = response.body!!.string()
        val parsed = try {
            val jsonObject = JSONObject(bodyText)
            // A reply without a Data object still yields a response with data set to null, so its
            // Code and Message can be reported below.
            jsonObject.optJSONObject("Data")?.let { dataJson: JSONObject ->
                SuperResolutionResponse(
                    requestId = jsonObject.optNonBlankString("RequestId"),
                    data = dataJson.optNonBlankString("Url")?.let { url ->
                        SuperResolutionData(url)
                    },
                    code = jsonObject.optNonBlankString("Code"),
                    message = jsonObject.optNonBlankString("Message")
                )
            } ?: SuperResolutionResponse(
                requestId = jsonObject.optNonBlankString("RequestId"),
                data = null,
                code = jsonObject.optNonBlankString("Code"),
                message = jsonObject.optNonBlankString("Message")
            )
        } catch (exception: JSONException) {
            // Invalid JSON keeps the HTTP status; a 2xx status means the service sent a malformed
            // body, any other status is reported as a failed request.
            throw SuperResolutionApiException(
                statusCode = response.code,
                message = if (response.isSuccessful) {
                    "服务响应格式异常"
                } else {
                    "请求失败（${response.describeResponse()}）"
                },
                cause = exception
            )
        }

        // Success needs both a 2xx status and an image URL in the reply; otherwise the service's
        // Message is used, or an HTTP description when it is blank.
        if (!response.isSuccessful || parsed.getImageUrl() == null) {
            throw SuperResolutionApiException(
                code = parsed.code,
                requestId = parsed.requestId,
                statusCode = response.code,
                message = parsed.message?.takeIf { it.isNotBlank() }
                    ?: "超分辨率处理失败（${response.describeResponse()}）"
            )
        }
        return parsed
    }

    fun prepareBitmap(bitmap: Bitmap): Bitmap = scaleDown(bitmap)

    /**
     * Shrinks proportionally so the short side is at most 1080 and the long side at most 1920,
     * using the tighter of the two ratios. Example: 4000x3000 gives ratios 1080/3000 = 0.36 and
     * 1920/4000 = 0.48, so 0.36 is used and the result is 1440x1080. Images already inside both
     * bounds are returned as the same object, and small images are never enlarged.
     */
    private fun scaleDown(bitmap: Bitmap): Bitmap {
        val shortSide = minOf(bitmap.width, bitmap.height)
        val longSide = maxOf(bitmap.width, bitmap.height)
        val ratio = minOf(
            MAX_SHORT_SIDE_PX.toFloat() / shortSide,
            MAX_LONG_SIDE_PX.toFloat() / longSide
        )
        if (shortSide <= MAX_SHORT_SIDE_PX && longSide <= MAX_LONG_SIDE_PX) {
            return bitmap
        }
        return Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width * ratio).roundToInt().coerceAtLeast(1),
            (bitmap.height * ratio).roundToInt().coerceAtLeast(1),
            true
        )
    }

    /**
     * The checks use the short and long side, so portrait and landscape images share the same
     * limits: short side 32 to 1080, long side at most 1920.
     */
    private fun validateBitmap(bitmap: Bitmap) {
        if (bitmap.isRecycled) {
            Preconditions3.fail("输入图片已被回收")
        }
        val shortSide = minOf(bitmap.width, bitmap.height)
        val longSide = maxOf(bitmap.width, bitmap.height)
        if (shortSide < MIN_SIDE_PX) {
            Preconditions3.fail("图片短边不能小于 ${MIN_SIDE_PX}px")
        }
        if (longSide > MAX_LONG_SIDE_PX) {
            Preconditions3.fail("图片长边不能超过 ${MAX_LONG_SIDE_PX}px")
        }
        if (shortSide > MAX_SHORT_SIDE_PX) {
            Preconditions3.fail("图片短边不能超过 ${MAX_SHORT_SIDE_PX}px")
        }
    }

    /**
     * PNG is lossless and cannot trade quality for size, so an oversize PNG fails at once instead
     * of being retried.
     */
    private fun compressToFile(bitmap: Bitmap, file: File, lossless: Boolean) {
        if (lossless) {
            file.outputStream().use { stream ->
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                    throw IOException("图片编码失败")
                }
                stream.flush()
            }
            if (file.length() > MAX_FILE_BYTES) {
                Preconditions3.fail("透明图片编码后超过 5 MB，请选择尺寸更小的图片")
            }
            return
        }
        // Lower the JPEG quality step by step until the file fits the size limit.
        for (quality in 95 downTo 35 step 10) {
            file.outputStream().use { stream ->
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)) {
                    throw IOException("图片编码失败")
                }
                stream.flush()
            }
            if (file.length() <= MAX_FILE_BYTES) {
                return
            }
        }
        Preconditions3.fail("图片编码后仍超过 5 MB，请选择尺寸更小的图片")
    }

    private inline fun <T> withTempImage(bitmap: Bitmap, cacheDir: File, block: (File) -> T): T {
        val tempImageDir = File(cacheDir, "temp_images")
        if (!tempImageDir.exists() && !tempImageDir.mkdirs()) {
            Preconditions3.fail("无法创建临时图片目录")
        }
        val hasAlpha = bitmap.hasAlpha()
        val tempImageFile = File(
            tempImageDir,
            "super_resolution_${UUID.randomUUID()}.${if (hasAlpha) "png" else "jpg"}"
        )
        return try {
            compressToFile(bitmap, tempImageFile, hasAlpha)
            block(tempImageFile)
        } finally {
            tempImageFile.delete()
        }
    }

    /**
     * Yields the status code and reason phrase, for example "HTTP 404, message=Not Found", used in
     * the error messages above.
     */
    private fun Response.describeResponse(): String =
        "HTTP ${code}, message=${message}"

    /**
     * Used on cancellation paths, where an error from close must not replace the cancellation
     * itself.
     */
    private fun closeQuietly(response: Response) {
        try {
            response.close()
        } catch (_: Exception) {
        }
    }

    /**
     * Returns null for a missing key, a JSON null or a blank value, so callers test only for null.
     */
    private fun org.json.JSONObject.optNonBlankString(name: String): String? {
        if (!has(name) || isNull(name)) {
            return null
        }
        val value = optString(name)
        return value.takeIf { it.isNotBlank() }
    }

    companion object {
        const val SERVICE_NAME = "SuperResolution"
        const val MIN_SIDE_PX: Int = 32
        const val MAX_LONG_SIDE_PX: Int = 1920
        const val MAX_SHORT_SIDE_PX: Int = 1080
        /**
         * 5 * 1024 * 1024 = 5,242,880 bytes, the encoded-file ceiling checked in compressToFile.
         */
        const val MAX_FILE_BYTES: Long = 5 * 1024 * 1024L
    }
}

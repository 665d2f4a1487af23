/*
 * Sends a source image and a mask to a remote inpainting service as a PNG multipart form, and
 * returns the Bitmap that comes back. Callers pass either file paths, or Bitmaps that are first
 * written into a cache folder. The first call sets up the cache folder and the stored key. The
 * base URI is resolved once and cached. Each request then builds a token from an access key and
 * part of that stored key, and sends it as a header.
 */
package unnamed

import okhttp3.MultipartBody
import android.content.Context
import android.graphics.Bitmap
import com.ralbenex.codeutils.AppUtils
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface InpaintApi {

    /**
     * The token header carries the string built by fetchDecryptedKey.
     */
    @POST("/lamaLock")
    fun inpaint(@Header("token") token: String, @Body body: RequestBody): Deferred<Bitmap>

    companion object InpaintClient {
        // Computed once per process; this flag picks both the server config and the access key
        // type.
        private val enabled: Lazy<Boolean> = lazy { AppFeatures.isDomestic() }
        // Resolved on the first request only, so later changes to the settings are not picked up.
        private val baseUri: Lazy<String> = lazy { resolveNetBaseUri() }
        // Stays false while the cache folder cannot be created, so each call tries initialize
        // again.
        private var initialized: Boolean = false
        private lateinit var cacheDir: File
        const val CACHE_DIR_NAME = "PictureInference"
        private const val encodedSecret =
            "RkNCTkYtMDMWL1AgCnA/KCdLJSo6RkJYWXJsej0WdRYsJVspLDAaKCY9PVI0IRpwMjAxKi9bJCYuMTcdCDE7HVU7Ej0tGiRaWhk4FXQqBAE4YjgrLDoZXS5cF0x5VSsbWydhGC4XLQwfMyUtMToxTigmMxk+NSYBVyMLOV5FTXQbQUApADYMAClYAzY5XwwCDxklARtYMQcNGgUXAFhifyAxM0BbbGsCUQMvOiNIGRgFWzYqIyYTHSUIJScrCRQiCAIGJQZFQm5jCiAsG1cFKw4BAjU2FQEZEGgnEwERWi5uYT9eGgdYOUJrfj4jCh4JIFIqCDg2HiA1TVI4XkxJRkMqLS9PJSEdLTkzf3k2OElGQ0JO"
        private lateinit var RES_KEY: String

        /**
         * 发送图片到推理端进行处理，自带超时机制
         *
         * @param src 输入的Src文件绝对路径
         * @param mask 输入的Mask文件绝对路径
         * @param timeoutMs 超时时间，单位毫秒
         *
         * @return Bitmap
         * */
        suspend fun inpaintFilesWithTimeout(
            src: String, mask: String,timeoutMs: Long = Long.MAX_VALUE
        ): Bitmap? = withContext(Dispatchers.IO) {
            // Setup runs before withTimeout, so its time does not count toward timeoutMs.
            if (!initialized) initializeCache()
            // If timeoutMs runs out, this throws TimeoutCancellationException; the default
            // Long.MAX_VALUE means there is in effect no limit.
            withTimeout(timeoutMs) {
                val multipartBody = buildMultipartBody(File(src), File(mask))
                requestInpaint(multipartBody)
            }
        }

        /**
         * 发送图片到推理端进行处理，自带超时机制
         *
         * @param src 输入的Src图片
         * @param mask 输入的Mask图片
         * @param timeoutMs 超时时间，单位毫秒
         *
         * @return Bitmap
         * */
        suspend fun inpaintWithTimeout(
            src: Bitmap, mask: Bitmap, timeoutMs: Long = Long.MAX_VALUE
        ): Bitmap {
            // Unlike the file-path variant, setup here runs on the caller's dispatcher, before the
            // switch to IO.
            if (!initialized) initializeCache()
            return withContext(Dispatchers.IO) {
                withTimeout(timeoutMs) {
                    // Both files are written at the same time; they use the fixed names "src" and
                    // "mask", so each call overwrites the files of the one before.
                    val saveSrcDeferred = async(Dispatchers.IO) { saveBitmapToCache(src, true) }
                    val saveMaskDeferred = async(Dispatchers.IO) { saveBitmapToCache(mask, false) }
                    val fileSrc = saveSrcDeferred.await()
                    val fileMask = saveMaskDeferred.await()
                    val multipartBody = buildMultipartBody(fileSrc, fileMask)
                    requestInpaint(multipartBody)
                }
            }
        }

        private fun getBaseUri(): String = baseUri.value
        private fun isEnabled(): Boolean = enabled.value

        private fun resolveNetBaseUri(): String {
            val configuredUri = EffectSettings.getEraseEffectServerConfig(isEnabled())
            LogUtils2.log("netBaseUri = $configuredUri")
            // A null or empty setting falls back to a built-in encoded address.
            return if (configuredUri.isNullOrEmpty()) decodeFallbackUri(isEnabled()) else configuredUri
        }

        // The flag picks one of two encoded strings, which are decrypted with CACHE_DIR_NAME as
        // the key, so renaming that constant changes the address.
        private fun decodeFallbackUri(isTypeSeven: Boolean): String {
            val encoded =
                if (isTypeSeven) "OB0XBAZISmYKCh8aSwwKAjcMERgQHBZnDQhfS1VdU0o=" else "OB0XBAZISmYKCksQDAkEACIFBhoGXAYnVF9VQVVB"
            return UrlCrypto.decryptWithKey(encoded, CACHE_DIR_NAME)
        }

        private suspend fun requestInpaint(multipartBody: MultipartBody): Bitmap {
            // If there is no access key, this throws a RuntimeException with no message.
            val token = fetchDecryptedKey() ?: throw RuntimeException()
            // A new service instance is built for each request against the cached base URI.
            return RetrofitFactory
                .getRetrofit(getBaseUri())
                .create(InpaintApi::class.java)
                .inpaint(token, multipartBody)
                .await()
        }

        private suspend fun fetchDecryptedKey(): String? {
            val isTypeSeven = isEnabled()
            val accessKey = AccessKey.fetchTypeSevenOrEight(isTypeSeven)
            if (accessKey == null) return null

            // 解码后的密钥以"-----"分段，第三段为解密用的密钥
            val parts = UrlCrypto.decode(RES_KEY).split("-----")
            val secretKey = parts[2]
            val mappedData = SplitResultMapper.map(accessKey)
            var decryptedMessage = SecretCipher.decrypt(mappedData, secretKey)
            // CR and LF are removed because OkHttp rejects header values that contain line breaks.
            decryptedMessage = decryptedMessage.replace("\n", "")
            decryptedMessage = decryptedMessage.replace("\r", "")
            return decryptedMessage
        }

        private fun buildMultipartBody(src: File, mask: File): MultipartBody {
            // Both parts are labelled image/png whatever the files hold; the server reads the
            // fields named img and img_mask.
            val mediaTypePng = "image/png".toMediaTypeOrNull()
            val imageBody =
                MultipartBody.Part.createFormData("img", src.name, src.asRequestBody(mediaTypePng))
            val maskBody = MultipartBody.Part.createFormData(
                "img_mask", mask.name, mask.asRequestBody(mediaTypePng)
            )
            return MultipartBody.Builder().setType(MultipartBody.FORM).addPart(imageBody)
                .addPart(maskBody).build()
        }

        private fun initializeCache() {
            initialize(AppUtils.getApplication(), encodedSecret)
        }

        // Only the first successful call takes effect; later calls return true and keep the first
        // key and folder. Without a path, the folder is PictureInference under externalCacheDir,
        // or under cacheDir when there is no external cache.
        fun initialize(context: Context, encodeSecret: String, path: String? = null): Boolean {
            if (initialized) return true
            RES_KEY = encodeSecret
            cacheDir = path?.let { File(it) } ?: File(
                context.externalCacheDir ?: context.cacheDir, CACHE_DIR_NAME
            )
            var created = true
            // If mkdirs fails, this returns false, but cacheDir stays assigned.
            if (!cacheDir.exists()) created = cacheDir.mkdirs()
            initialized = created
            return created
        }

        private fun saveBitmapToCache(bitmap: Bitmap, isSrc: Boolean): File {
            val fileName = if (isSrc) "src" else "mask"
            val file = File(cacheDir, fileName)
            // PNG is lossless, so Android ignores the quality value of 100.
            FileOutputStream(file).use { output ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
                output.flush()
            }
            return file
        }
    }
}

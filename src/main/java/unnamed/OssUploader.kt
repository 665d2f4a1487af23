/*
 * Uploads bitmaps as PNG images to an object-storage bucket and returns an OssFile that describes
 * the stored object. uploadBitmap builds a cache key for the bitmap and returns a cached OssFile
 * when there is one. Otherwise it reuses or creates an OSSClient and passes the PNG bytes to
 * putBitmap. The client is built from STS credentials that requestStsToken reads from MMKV or
 * fetches over Retrofit, then saves. stsJson and ossClient are shared across calls and are cleared
 * together once the credentials report expiry.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.telsatec.oss.OssFile
import com.tencent.mmkv.MMKV
import java.io.ByteArrayOutputStream
import java.util.HashMap
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.Retrofit

class OssUploader(
    private val appId: String,
    private val context: Context,
    private val chinaRegion: Boolean,
    private val stsKey: String,
    private val cachePrefix: String,
    private val folder: String,
    private val bucket: String,
    private val retrofitFactory: (base: String) -> Retrofit
) {
    /**
     * These are the credentials behind ossClient, kept so uploadBitmap can check their expiry.
     */
    private var stsJson: JSONObject? = null
    private var ossClient: OSSClient? = null
    /**
     * Keyed by buildCacheKey output; entries are added only when upload is true and are never
     * removed here.
     */
    private var ossFileCache = HashMap<String, OssFile>()

    private fun buildOssFile(chinaRegion: Boolean, cacheKey: String): OssFile {
        val uuid = UUID.randomUUID().toString()
        // Appending a random UUID gives each upload of the same bitmap its own object; chinaRegion
        // changes only the endpoint, not the bucket or folder.
        val objectKey = cacheKey + uuid
        if (chinaRegion) {
            return OssFile("https://oss-cn-shenzhen.aliyuncs.com", bucket, objectKey, folder + "/" + objectKey)
        } else {
            return OssFile("https://oss-us-east-1.aliyuncs.com", bucket, objectKey, folder + "/" + objectKey)
        }
    }

    private fun buildCacheKey(bitmap: Bitmap, prefix: String): String {
        // generationId changes when the bitmap's pixels are modified, so an edited bitmap gets a
        // new key; for prefix "a" the key looks like "a_<hash>_<generation>".
        return prefix + "_" + bitmap.hashCode() + "_" + bitmap.generationId
    }

    suspend fun requestStsToken(tokenKey: String, factory: (baseUrl: String) -> Retrofit): JSONObject {
        return withContext(Dispatchers.IO) {
            // A stored token is used only if it parses and StsCredentials does not report it
            // expired.
            val cached = loadCachedToken(tokenKey)
            if (cached != null) {
                return@withContext cached
            }

            val retrofit = factory("https://api.example:8920/")
            val api = retrofit.create(OssTokenApi::class.java)
            val response = api.getToken(appId).string()

            val stsJson = try {
                // Only the "data" object is kept and cached; a body that is not JSON or has no
                // "data" is reported and nothing is saved.
                JSONObject(response).getJSONObject("data")
            } catch (e: Exception) {
                ErrorLogger.report(response)
                return@withContext null
            }

            saveCachedToken(tokenKey, stsJson)
            stsJson
        }!!
    }

    private fun loadCachedToken(key: String): JSONObject? {
        return try {
            val raw = MMKV.defaultMMKV().getString(key, null) ?: return null
            // Parse failures and expired tokens both yield null, which makes the caller fetch
            // again.
            JSONObject(raw).takeUnless { StsCredentials(it).isExpired() }
        } catch (e: Exception) {
            null
        }
    }

    private fun saveCachedToken(key: String, data: JSONObject) {
        MMKV.defaultMMKV().putString(key, data.toString())
    }

    suspend fun fetchOssClient(file: OssFile): OSSClient {
        val stsJson = requestStsToken(stsKey, retrofitFactory)
        this@OssUploader.stsJson = stsJson

        val provider = OSSStsTokenCredentialProvider(
            StsCredentials(stsJson).getAccessKeyId(),
            StsCredentials(stsJson).getAccessKeySecret(),
            StsCredentials(stsJson).getSecurityToken()
        )

        // The endpoint comes from the given file, so the client is bound to that file's region.
        return OSSClient(context, file.endpoint, provider, ServerSetting.ossConfiguration())
    }

    private suspend fun putBitmap(bitmap: Bitmap, client: OSSClient, file: OssFile): OssFile = suspendCancellableCoroutine { cont ->
        val outputStream = ByteArrayOutputStream(bitmap.width * bitmap.height)
        outputStream.use {
            // PNG is lossless, so the quality value of 100 does not affect the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            it.flush()
        }

        LogUtils2.e("OssUtils", "uploadImage", file)

        val put = PutObjectRequest(file.bucket, file.objectKey, outputStream.toByteArray())
        val task = client.asyncPutObject(put, UploadCompletionCallback(file, client, cont)) // 异步上传
        // Cancelling the waiting coroutine also cancels the SDK upload task.
        cont.invokeOnCancellation { task.cancel() }
    }

    suspend fun uploadBitmap(bitmap: Bitmap, upload: Boolean = true): OssFile = withContext(Dispatchers.IO) {
        val cacheKey = buildCacheKey(bitmap, cachePrefix)
        val file = ossFileCache[cacheKey]
        if (file != null) {
            // A cache hit returns without uploading, and its width and height were already set.
            return@withContext file
        }

        // STS token过期时清除client缓存
        val file2 = buildOssFile(chinaRegion, cacheKey)
        // Expiry can only be checked here for credentials kept from an earlier call.
        stsJson?.takeIf { StsCredentials(it).isExpired() }?.run {
            stsJson = null
            ossClient = null
        }
        val client = ossClient ?: fetchOssClient(file2).also { ossClient = it }
        val result = putBitmap(bitmap, client, file2)
        // result is the same file2 instance that the callback resumed with, now carrying its URL.
        result.width = bitmap.width
        result.height = bitmap.height
        // With upload false the bitmap is still uploaded; only caching is skipped.
        if (upload) {
            ossFileCache[cacheKey] = result
        }
        result
    }
}

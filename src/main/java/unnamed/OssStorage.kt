/*
 * Wraps an Alibaba Cloud OSS client for one bucket: it uploads text, bytes or files, deletes one
 * or many objects, checks whether an object exists and lists a directory. Each operation first
 * calls getOrCreateClient. That method reuses the cached client until its STS credentials expire,
 * then builds a new one from credentials read from MMKV or fetched over HTTP through the injected
 * Retrofit factory. Asynchronous SDK calls go through awaitOssTask, which turns the SDK callback
 * into a suspend call and cancels the SDK task if the coroutine is cancelled. The config and
 * client fields are plain mutable fields that every operation reads and may replace.
 */
package unnamed

import android.content.Context
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.DeleteMultipleObjectRequest
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest
import com.alibaba.sdk.android.oss.model.ListObjectsRequest
import com.alibaba.sdk.android.oss.model.OSSRequest
import com.alibaba.sdk.android.oss.model.OSSResult
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.telsatec.oss.OssFile
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.Retrofit
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class OssStorage(
    private val context: Context,
    private val appId: String,
    private val bucket: String,
    private val endpoint: String,
    private val configKey: String,
    private val retrofitFactory: (baseUrl: String) -> Retrofit,
) {
    /**
     * Credentials used to build the current client; getOrCreateClient checks their expiry to
     * decide whether the client must be rebuilt.
     */
    private var config: StsCredentials? = null
    private var client: OSSClient? = null

    private suspend fun createClient(): OSSClient {
        // Credentials are stored here as well as passed to the provider, so later expiry checks
        // see the same credentials the client was built with.
        val config = fetchToken(configKey, retrofitFactory).also { this.config = it }
        return OSSClient(
            context,
            endpoint,
            OSSStsTokenCredentialProvider(
                config.getAccessKeyId(),
                config.getAccessKeySecret(),
                config.getSecurityToken()
            ),
            ServerSetting.ossConfiguration()
        )
    }

    /**
     * @param objectKey 要删除的文件的完整路径
     */
    suspend fun deleteObject(
        objectKey: String
    ) {
        val client = getOrCreateClient()
        val request = DeleteObjectRequest(bucket, objectKey)
        // Suspends until the SDK callback fires; a client or service failure is rethrown to the
        // caller.
        awaitOssTask(request, client::asyncDeleteObject)
    }

    data class MultipleDeleteResult(
        val deletedObjects: List<String> = listOf(),
        val failedObjects: List<String> = listOf(),
    )

    /**
     * @param objectKeys 要删除的文件的完整路径列表
     * @param quiet 是否开启 Quite 模式
     */
    suspend fun deleteMultiple(
        objectKeys: List<String>,
        quiet: Boolean = false
    ): MultipleDeleteResult {
        /**
         * An empty key list returns an empty result without creating a client or fetching
         * credentials.
         */
        if (objectKeys.isEmpty()) {
            return MultipleDeleteResult()
        }
        val client = getOrCreateClient()
        val request = DeleteMultipleObjectRequest(bucket, objectKeys, quiet)
        val result = awaitOssTask(request, client::asyncDeleteMultipleObject)
        /**
         * Null lists from the SDK become empty lists, so callers always get non-null lists.
         */
        return MultipleDeleteResult(result.deletedObjects ?: emptyList(), result.failedObjects ?: emptyList())
    }

    suspend fun doesObjectExist(key: String): Boolean {
        val client = getOrCreateClient()
        // doesObjectExist is a blocking SDK call, so it runs on the IO dispatcher instead of going
        // through awaitOssTask.
        return withContext(Dispatchers.IO) {
            client.doesObjectExist(bucket, key)
        }
    }

    @Deprecated("由于线上策略限制，无法获取任何目录下的文件，当前必定抛出异常。")
    suspend fun listFiles(
        directory: String
    ): List<OssFile>? {
        // Adding the slash makes the prefix match only keys inside the directory: "logs" becomes
        // "logs/", so "logs2/a" is not listed.
        val directory = if (directory.endsWith("/")) directory else "$directory/"
        if (directory.isBlank()) {
            ErrorReporter.fail("Directory cannot be blank")
            return null
        }
        val client = getOrCreateClient()

        val result = mutableListOf<OssFile>()
        var lastObjectKey: String? = null
        // Pagination starts with a null marker. Each response's nextMarker is used for the next
        // request until isTruncated is false.
        do {
            val request = ListObjectsRequest(bucket).apply {
                setMarker(lastObjectKey)
                setPrefix(directory)
            }
            val response = awaitOssTask(request, client::asyncListObjects)
            if (!response.objectSummaries.isNullOrEmpty()) {
                for (info in response.objectSummaries) {
                    val objectKey = info.key
                    // Keeps the last path segment, e.g. "a/b/c.txt" gives "c.txt".
                    val filename = objectKey.substringAfterLast("/")
                    val directUrl = client.presignPublicObjectURL(bucket, objectKey)
                    result.add(OssFile(endpoint, bucket, filename, objectKey, directUrl))
                }
            }
            lastObjectKey = response.nextMarker
        } while (response.isTruncated)
        return result
    }

    private suspend fun fetchToken(
        configKey: String,
        retrofitFactory: (baseUrl: String) -> Retrofit
    ): StsCredentials {
        return withContext(Dispatchers.IO) {
            // Unexpired cached credentials skip the network call; return@withContext exits only
            // the lambda with that value.
            readCachedConfig(configKey)?.let { return@withContext it }

            val retrofit = retrofitFactory("https://api.example:8920/")
            val service = retrofit.create(OssTokenApi::class.java)
            val response = service.getToken(appId).string()
            val config = try {
                StsCredentials(response)
            } catch (e: Exception) {
                ErrorLogger.log(response)
                return@withContext null
            }
            // The cache is written only after the response has been parsed successfully.
            writeCachedConfig(configKey, config)
            config
        }!!
    }

    // 凭证过期时丢弃旧的客户端并重新创建
    private suspend fun getOrCreateClient(): OSSClient {
        // Expired credentials clear both fields, so the code falls through to createClient and
        // fetches new credentials.
        if (config?.isExpired() == true) {
            config = null
            client = null
        }
        client?.let { return it }

        return createClient().also {
            client = it
        }
    }

    private fun readCachedConfig(configKey: String): StsCredentials? {
        return try {
            val string = MMKV.defaultMMKV().getString(configKey, null) ?: return null
            val config = StsCredentials(JSONObject(string))
            // An expired cached entry counts as missing, and any read or parse exception also
            // returns null, so fetchToken goes to the network.
            if (config.isExpired()) null else config
        } catch (e: Exception) {
            null
        }
    }

    private fun writeCachedConfig(configKey: String, config: StsCredentials) {
        // readCachedConfig parses this string back with JSONObject, so the cache works only if
        // toString produces that JSON; if it does not, reads fall back to a fetch.
        MMKV.defaultMMKV().putString(configKey, config.toString())
    }

    sealed class UploadSource(
        val folder: String, val fileName: String
    ) {
        /**
         * For example, folder "logs" and file name "a.txt" give the object key "logs/a.txt".
         */
        val fullPath get() = "$folder/$fileName"

        class TextSource(
            val text: String,
            folder: String,
            fileName: String
        ) : UploadSource(folder, fileName)

        class ByteSource(
            val bytes: ByteArray,
            folder: String,
            fileName: String
        ) : UploadSource(folder, fileName)

        /**
         * The object name defaults to the local file's name.
         */
        class FileSource(
            val file: File,
            folder: String,
            fileName: String = file.name
        ) : UploadSource(folder, fileName)
    }

    private suspend fun uploadInternal(
        source: UploadSource
    ): OssFile {
        val objectKey = source.fullPath
        val client = getOrCreateClient()

        val request = when (source) {
            is UploadSource.FileSource -> {
                source.run {
                    PutObjectRequest(bucket, objectKey, file.absolutePath)
                }
            }

            is UploadSource.TextSource -> {
                source.run {
                    // Kotlin's toByteArray encodes the text as UTF-8.
                    PutObjectRequest(bucket, objectKey, text.toByteArray())
                }
            }

            is UploadSource.ByteSource -> {
                source.run {
                    PutObjectRequest(bucket, objectKey, bytes)
                }
            }
        }
        // The put result is not used; the call only has to succeed before the OssFile is built.
        awaitOssTask(request, client::asyncPutObject)

        // The returned OssFile carries the public object URL produced by the client for the new
        // key.
        return OssFile(
            endpoint,
            bucket,
            source.fileName,
            objectKey,
            client.presignPublicObjectURL(bucket, objectKey)
        )
    }

    suspend fun uploadFile(
        file: File, folder: String, filename: String = file.name
    ): OssFile? {
        // A missing file returns null with a warning rather than an exception; upload failures are
        // still thrown from awaitOssTask.
        if (!file.exists()) {
            Logger3.warn("File does not exist: ", file.absolutePath)
            return null
        }
        return uploadInternal(
            UploadSource.FileSource(file, folder, filename)
        )
    }

    suspend fun uploadString(
        text: String,
        folder: String,
        filename: String
    ): OssFile {
        return uploadInternal(
            UploadSource.TextSource(text, folder, filename)
        )
    }

    // 将 OSS 的异步回调转换为挂起调用，协程取消时同时取消任务
    private suspend fun <PARAMS, REQUEST : OSSRequest, RESULT : OSSResult> awaitOssTask(
        input: PARAMS,
        blockingCaller: (
            PARAMS,
            OSSCompletedCallback<REQUEST, RESULT>
        ) -> OSSAsyncTask<RESULT>,
    ): RESULT {
        return suspendCancellableCoroutine { continuation ->
            val task = blockingCaller(input, object :
                OSSCompletedCallback<REQUEST, RESULT> {
                override fun onSuccess(request: REQUEST?, result: RESULT?) {
                    // Assumes the SDK passes a non-null result on success; a null result makes !!
                    // throw inside the callback.
                    continuation.resume(result!!)
                }

                override fun onFailure(
                    request: REQUEST?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // A client exception is reported before a service exception; if the SDK gives
                    // neither, a generic RuntimeException is raised.
                    if (clientException != null) {
                        continuation.resumeWithException(clientException)
                        return
                    }
                    if (serviceException != null) {
                        continuation.resumeWithException(serviceException)
                        return
                    }
                    continuation.resumeWithException(RuntimeException("unknown error"))
                }
            })
            // The task starts before this handler is registered, so cancelling the coroutine
            // cancels the in-flight SDK request too.
            continuation.invokeOnCancellation { task.cancel() }
        }
    }
}

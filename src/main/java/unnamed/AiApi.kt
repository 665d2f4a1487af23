package unnamed

import android.graphics.Bitmap
import com.telsatec.aicore.model.AiQueueResult
import com.telsatec.aicore.model.AiRequestBody
import com.telsatec.aicore.model.AiResult
import retrofit2.Retrofit

/**
 * The AI drawing service. The token goes first on every call; AiServiceDelegate forwards each
 * call to AiRemoteSource. An image-to-image request is one that carries init images.
 */
interface AiApi {

    suspend fun loadBitmap(src: String): Bitmap

    suspend fun enqueue(token: String, body: AiRequestBody): AiQueueResult

    suspend fun enqueueTask(token: String, body: AiRequestBody): AiQueueResult

    suspend fun process(token: String, body: AiRequestBody): AiResult

    suspend fun processTask(token: String, body: AiRequestBody): AiResult

    suspend fun cancel(token: String, taskId: String): CancelResult

    suspend fun cancelTask(token: String, taskId: String): CancelResult

    /** Queues the request on the image-to-image route when it carries init images. */
    suspend fun enqueueRequest(token: String, body: AiRequestBody): AiQueueResult =
        if (body.init_images.isNullOrEmpty()) enqueue(token, body) else enqueueTask(token, body)

    /** Runs the request without the queue, on the route that enqueueRequest would pick. */
    suspend fun processRequest(token: String, body: AiRequestBody): AiResult =
        if (body.init_images.isNullOrEmpty()) process(token, body) else processTask(token, body)

    companion object {
        /** The code's own AI queue host (AiEffectProcessor uses the same). */
        const val BASE_URL = "https://queue-en.api.example:38000/"

        val baseUrl: String get() = BASE_URL

        /**
         * Builds the service on retrofitFactory's Retrofit for BASE_URL. Every type gets the one
         * service; callers pass 0 or 1.
         */
        fun create(retrofitFactory: (String) -> Retrofit, type: Int): AiApi {
            return AiServiceDelegate(retrofitFactory(BASE_URL).create(AiRemoteSource::class.java))
        }

        /** The server token, the secret of the access key the AI services use; null when none can be had. */
        suspend fun fetchToken(): String? =
            AccessKey.fetchTypeNineOrTen(false)?.accessKeySecret?.takeIf { it.isNotEmpty() }
    }
}

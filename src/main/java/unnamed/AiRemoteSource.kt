package unnamed

import android.graphics.Bitmap
import com.telsatec.aicore.model.AiQueueResult
import com.telsatec.aicore.model.AiRequestBody
import com.telsatec.aicore.model.AiResult
import com.telsatec.aicore.model.TaskBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Url

/**
 * The AI drawing server's endpoints, which AiServiceDelegate forwards to. A request body's queue
 * flag decides whether the server answers with a queued task (enqueue) or the finished images
 * (process); the plain names are text-to-image, the Task names image-to-image. Cancelling is a
 * PUT of the task id on the same route, as AiEffectApi does for its own route.
 */
interface AiRemoteSource {

    @GET
    suspend fun loadBitmap(@Url src: String): Bitmap

    @Headers("Content-Type:application/json")
    @POST("/api/sd/txtToImg_01")
    suspend fun enqueue(@Header("token") token: String, @Body body: AiRequestBody): AiQueueResult

    @Headers("Content-Type:application/json")
    @POST("/api/sd/imgToImg_01")
    suspend fun enqueueTask(@Header("token") token: String, @Body body: AiRequestBody): AiQueueResult

    @Headers("Content-Type:application/json")
    @POST("/api/sd/txtToImg_01")
    suspend fun process(@Header("token") token: String, @Body body: AiRequestBody): AiResult

    @Headers("Content-Type:application/json")
    @POST("/api/sd/imgToImg_01")
    suspend fun processTask(@Header("token") token: String, @Body body: AiRequestBody): AiResult

    @Headers("Content-Type:application/json")
    @PUT("/api/sd/txtToImg_01")
    suspend fun cancel(@Header("token") token: String, @Body body: TaskBody): CancelResult

    @Headers("Content-Type:application/json")
    @PUT("/api/sd/imgToImg_01")
    suspend fun cancelTask(@Header("token") token: String, @Body body: TaskBody): CancelResult
}

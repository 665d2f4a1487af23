package unnamed

import com.ralbenex.commont.feedback.FeedbackBody
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The feedback service: takes a [FeedbackBody] as JSON and answers a JSON body whose "code" is 200 when the
 * feedback was stored.
 */
interface FeedbackApi {

    @POST("feedback")
    fun postFeedback(@Body body: FeedbackBody): Deferred<ResponseBody>

    companion object {
        fun create(): FeedbackApi =
            RetrofitFactory.getRetrofit("https://privacy.example/").create(FeedbackApi::class.java)
    }
}

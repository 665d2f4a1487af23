package unnamed

import com.ralbenex.bodybeautify.controller.hairstyle.data.SplitResult
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface SplitApi2 {


    @POST("process")
    fun split(
        @Header("token") token: String,
        @Body body: SplitRequest
    ): Deferred<SplitResult>

    companion object {

        // Chosen once, when the companion object is initialized.
        val baseUrl = if (AppFeatures.isDomestic()) {
            "https://split-cn.example:9080/"
        } else {
            "https://split-global.example:9080/"
        }

        fun createApi(): SplitApi2 {
            return RetrofitFactory
                .getRetrofit(baseUrl).create(SplitApi2::class.java)
        }

        // A null from the key fetch is returned as null without calling map.
        suspend fun fetchSplitConfig(): String? =
            AccessKey.fetchTypeFiveOrSix(AppFeatures.isDomestic())?.let { map(it) }
    }

}

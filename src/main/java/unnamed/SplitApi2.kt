/*
 * Declares a Retrofit client for a split service: split posts a multipart body with a token header
 * to the process path and returns a Deferred result. createApi binds it to baseUrl, and
 * fetchSplitConfig can supply the token.
 */
package unnamed

import com.ralbenex.bodybeautify.controller.hairstyle.data.SplitResult
import kotlinx.coroutines.Deferred
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface SplitApi2 {


    @POST("process")
    fun split(
        @Header("token") token: String,
        @Body body: MultipartBody
    ): Deferred<SplitResult>

    companion object {

        // Picked once by region, when the companion object is first initialized.
        val baseUrl = if (AppFeatures.isDomestic()) {
            "https://split-cn.example:9080/"
        } else {
            "https://split-global.example:9080/"
        }

        fun createApi(): SplitApi2 {
            return RetrofitFactory
                .getRetrofit(baseUrl).create(SplitApi2::class.java)
        }

        // A null from the key fetch is returned as null; otherwise the key secret is the token.
        suspend fun fetchSplitConfig(): String? =
            AccessKey.fetchTypeFiveOrSix(AppFeatures.isDomestic())?.accessKeySecret
    }

}

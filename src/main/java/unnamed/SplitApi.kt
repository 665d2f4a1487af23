/*
 * Declares a Retrofit endpoint that posts a multipart body with a token header to process and
 * returns the parsed result as a Deferred. The companion builds the service against a base URL
 * chosen by region, and returns the access-key secret for that region, or null when no key is
 * fetched.
 */
package unnamed

import com.telsatec.aihair.api.SplitResult

import kotlinx.coroutines.Deferred

import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface SplitApi {
    @POST("process")
    fun splitImage(@Header("token") token: String, @Body body: MultipartBody):Deferred<SplitResult>

    companion object ApiHolder {
        // Chosen once, when the companion is initialized.
        private val BASE_URL =
            if (AppFeatures.isDomestic()) "https://service-a.example:9080/" else "https://service-b.example:9080/"
        fun createApi(): SplitApi =
               RetrofitFactory.instance.getRetrofit(BASE_URL).create(SplitApi::class.java)
        suspend fun fetchResult(): String?{
             val accessKey = AccessKey.fetchTypeFiveOrSix(AppFeatures.isDomestic())
            return  if(accessKey !=null) accessKey.accessKeySecret else null
        }
    }
}

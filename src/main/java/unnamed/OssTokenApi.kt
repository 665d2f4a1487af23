package unnamed

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The OSS token service: answers, for an app id, a JSON body whose "data" holds the STS credentials
 * (AccessKeyId, AccessKeySecret, SecurityToken, Expiration).
 */
interface OssTokenApi {

    @GET("oss/getToken")
    suspend fun getToken(@Query("appId") appId: String): ResponseBody
}

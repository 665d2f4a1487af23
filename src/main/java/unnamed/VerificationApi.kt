package unnamed

import com.ralbenex.accountaervice.moudle.BaseModel
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Sends an e-mail or SMS verification code. kind is "email_code" or "mobile_code"; a null field is
 * left out of the form body.
 */
interface VerificationApi {
    @FormUrlEncoded
    @POST("/api/passport/sendCode")
    suspend fun sendCode(
        @Field("type") kind: String,
        @Field("email") email_address: String? = null,
        @Field("mobileCode") country: String? = null,
        @Field("mobile") mobile: String? = null,
        @Field("codeType") codeType: Int,
    ): BaseModel
}

package unnamed

import com.ralbenex.accountaervice.moudle.BaseModel
import com.ralbenex.accountaervice.moudle.LoginModel
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The passport calls PhoneBindRepository makes: one login for every login type (code, one-key,
 * third-party) and the SMS code that carries a captcha. Form field names follow the other passport
 * calls (VerificationApi, LoginApi2); a null field is left out of the form body.
 */
interface AccountService {
    @FormUrlEncoded
    @POST("/api/passport/login")
    suspend fun login(
        @Field("type") loginType: String,
        @Field("code") code: String? = null,
        @Field("mobileCode") countryCode: String? = null,
        @Field("mobile") phone: String? = null,
        @Field("unionId") unionId: String? = null,
        @Field("openId") openId: String? = null,
        @Field("authCode") authCode: String? = null,
        @Field("accessToken") token: String? = null,
        @Field("secret") secret: String? = null,
        @Field("deviceId") deviceId: String? = null,
        @Field("channel") channel: String? = null,
        @Field("extra1") extra1: String? = null,
        @Field("extra2") extra2: String? = null,
        @Field("extra3") extra3: String? = null,
    ): LoginModel

    @FormUrlEncoded
    @POST("/api/passport/sendCode")
    suspend fun sendCode(
        @Field("type") loginType: String,
        @Field("mobileCode") countryCode: String? = null,
        @Field("mobile") phone: String? = null,
        @Field("captcha") captcha: String? = null,
        @Field("account") account: String? = null,
    ): BaseModel
}

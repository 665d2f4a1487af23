/*
 * Wraps the account service's login and send-code calls in suspend functions that return ApiResult
 * instead of throwing. Each public login method sets a loginType and some of the optional fields,
 * then goes through requestLogin. requestLogin calls the service, turns a null payload or a thrown
 * exception into ApiResult.Failure with a numeric code, and reports failures through watchError.
 * After a Success, it uses the loginType to choose which saved-login record to write. bindPhone
 * adds a flag on top of that, loginWithPassword goes to LoginRepository instead, and
 * sendMobileCode keeps its own copy of the error mapping.
 */
package unnamed

import com.ralbenex.accountaervice.moudle.BaseModel
import com.ralbenex.accountaervice.moudle.LoginData
import com.ralbenex.accountaervice.moudle.LoginModel
import com.ralbenex.accountaervice.net.ServerV2API
import com.ralbenex.accountaervice.net.exception.ResultException
import com.google.gson.JsonParseException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.text.ParseException
import java.util.concurrent.CancellationException
import org.json.JSONException
import retrofit2.HttpException

/**
 * As a Kotlin object there is one shared instance; it declares no fields of its own.
 */
object PhoneBindRepository: BaseRepository() {

    /**
     * Every argument except loginType defaults to null and is passed to the service by name, so
     * each caller sends only the fields its login type needs.
     */
    private suspend fun requestLogin(loginType: String,
                                     code: String? = null,
                                     countryCode: String? = null,
                                     phone: String? = null,
                                     unionId: String? = null,
                                     openId: String? = null,
                                     authCode: String? = null,
                                     token: String? = null,
                                     secret: String? = null,
                                     deviceId: String? = null,
                                     channel: String? = null,
                                     extra1: String? = null,
                                     extra2: String? = null,
                                     extra3: String? = null): ApiResult<LoginData> {
        val apiResult: ApiResult<LoginData> = try {
            val model: LoginModel = ServerV2API.accountService.login(
                    loginType = loginType,
                    code = code,
                    countryCode = countryCode,
                    phone = phone,
                    unionId = unionId,
                    openId = openId,
                    authCode = authCode,
                    token = token,
                    secret = secret,
                    deviceId = deviceId,
                    channel = channel,
                    extra1 = extra1,
                    extra2 = extra2,
                    extra3 = extra3
            )
            val data = model.data
            // Only a non-null data payload counts as success; the response code alone does not
            // decide it.
            if (data != null) {
                afterDataLoaded(data)
                ApiResult.Success(model.code, model.msg, data)
            } else {
                watchError(model.code, model.msg)
                // A missing payload becomes a Failure with no exception attached, and the message
                // falls back to "Data is null" when msg is null.
                ApiResult.Failure(model.code, model.msg ?: "Data is null", null)
            }
        } catch (e: Exception) {
            // kotlinx.coroutines' CancellationException is this same class on the JVM, so
            // rethrowing it lets coroutine cancellation propagate instead of being reported as a
            // failed login.
            if (e is CancellationException) {
                throw e
            }
            // Map the failure to an error code and message
            var errorCode = 100000
            val errorMsg: String
            // Each branch assigns errorMsg exactly once, as the val requires; branches that do not
            // set errorCode keep the default 100000. For example, a refused connection gives
            // 100001 with getErrorMessage(100001).
            when (e) {
                is ResultException -> {
                    errorCode = e.errCode
                    errorMsg = e.errMsg ?: BaseRepository.getErrorMessage(100000)
                }
                is ConnectException, is UnknownHostException -> {
                    errorCode = 100001
                    errorMsg = BaseRepository.getErrorMessage(100001)
                }
                is InterruptedIOException -> {
                    errorCode = 100002
                    errorMsg = BaseRepository.getErrorMessage(100002)
                }
                is JsonParseException, is JSONException, is ParseException -> {
                    errorCode = 100003
                    errorMsg = BaseRepository.getErrorMessage(100003)
                }
                is HttpException -> {
                    // The HTTP status becomes the error code, so a 404 response yields code 404
                    // rather than one of the 1000xx codes.
                    errorCode = e.code()
                    errorMsg = e.message() ?: BaseRepository.getErrorMessage(100000)
                }
                else -> {
                    errorMsg = BaseRepository.getErrorMessage(100000)
                }
            }
            // Exception failures go through watchError just as missing-payload failures do, so
            // callers see both through one path.
            watchError(errorCode, errorMsg)
            ApiResult.Failure(errorCode, errorMsg, e)
        }

        // This runs after the try, so a Failure triggers none of the save calls below.
        when (apiResult) {
            is ApiResult.Success -> {
                // Social types are checked first. For example, "huawei" saves token and secret
                // under "huawei", "mobile_code" saves the phone under "mobile_code", and
                // "mobile_quick" matches neither table, so only the type itself is saved.
                val socialPlatform = resolveSocialPlatform(loginType)
                if (socialPlatform != null) {
                    // Callers such as loginWithXiaomi pass no secret, so the saved secret is null for
                    // them.
                    this.saveThirdLoginData(socialPlatform, token, secret)
                } else {
                    val codeType = resolveCodeType(loginType)
                    if (codeType != null) {
                        this.saveLoginData(codeType, phone)
                    } else {
                        this.saveLastLoginType(loginType)
                    }
                }
            }
            is ApiResult.Failure -> {}
            else -> {}
        }
        return apiResult
    }

    /**
     * On success, requestLogin saves the phone under the "mobile_code" type; the country code
     * defaults to "86".
     */
    suspend fun loginWithMobileCode(countryCode: String = "86", phone: String, code: String): ApiResult<LoginData> {
        return requestLogin(
                loginType = "mobile_code",
                code = code,
                countryCode = countryCode,
                phone = phone,
        )
    }

    /**
     * The caller chooses loginType, so the save rule in requestLogin depends on it; the bind flag
     * is set only after a Success, once that save has run.
     */
    suspend fun bindPhone(loginType: String, countryCode: String = "86", phone: String, code: String, token: String, deviceId: String, extra3: String?, extra2: String?): ApiResult<LoginData> {
        val apiResult = requestLogin(
                loginType = loginType,
                code = code,
                countryCode = countryCode,
                phone = phone,
                token = token,
                deviceId = deviceId,
                extra2 = extra2,
                extra3 = extra3,
        )
        when (apiResult) {
            is ApiResult.Success -> DataMeterProxy.INSTANCE.setIsBindPhone(true)
            is ApiResult.Failure -> {}
            else -> {}
        }
        return apiResult
    }

    /**
     * Sends the token as a social-platform login, so on success the token is saved under "xiaomi".
     */
    suspend fun loginWithXiaomi(token: String, deviceId: String, extra3: String? = null, extra2: String? = null): ApiResult<LoginData> {
        return requestLogin(
                loginType = "xiaomi",
                token = token,
                deviceId = deviceId,
                extra2 = extra2,
                extra3 = extra3,
        )
    }
    /**
     * Declares extra2 before extra3, the reverse of loginWithXiaomi; pass these by name when
     * calling either method.
     */
    suspend fun loginWithHuawei(token: String, deviceId: String, extra2: String? = null, extra3: String? = null): ApiResult<LoginData> {
        return requestLogin(
                loginType = "huawei",
                token = token,
                deviceId = deviceId,
                extra2 = extra2,
                extra3 = extra3,
        )
    }

    /**
     * Sends authCode along with the token; the save rule applied on success depends on the
     * loginType given.
     */
    suspend fun loginWithType(authCode: String, loginType: String, token: String, deviceId: String, extra3: String? = null, extra2: String? = null): ApiResult<LoginData> {
        return requestLogin(
                loginType = loginType,
                authCode = authCode,
                token = token,
                deviceId = deviceId,
                extra2 = extra2,
                extra3 = extra3
        )
    }

    /**
     * Sends only the token, the deviceId and the extras; no code or authCode field goes to the
     * service.
     */
    suspend fun loginWithCode(loginType: String, token: String, deviceId: String, extra3: String? = null, extra2: String? = null): ApiResult<LoginData> {
        return requestLogin(
                loginType = loginType,
                token = token,
                deviceId = deviceId,
                extra2 = extra2,
                extra3 = extra3
        )
    }

    /**
     * Returns the type unchanged for the seven listed social types and null for anything else;
     * adding a type here moves it from the code or plain-type save path to the token save path.
     */
    private fun resolveSocialPlatform(loginType: String): String? {
        return when (loginType) {
            "wechat" -> "wechat"
            "qq" -> "qq"
            "google" -> "google"
            "facebook" -> "facebook"
            "xiaomi" -> "xiaomi"
            "huawei" -> "huawei"
            "wechat_public" -> "wechat_public"
            else -> null
        }
    }

    /**
     * Matches only "email_code" and "mobile_code"; these save the phone, so an email_code login
     * passes whatever phone its caller supplied.
     */
    private fun resolveCodeType(loginType: String): String? {
        return when (loginType) {
            "email_code" -> "email_code"
            "mobile_code" -> "mobile_code"
            else -> null
        }
    }

    /**
     * Registers with phone, SMS code and password: the mobile-code login that also carries the
     * password to set.
     */
    suspend fun loginWithPassword(name: String, password: String, code: String): ApiResult<LoginData> {
        // Delegates to LoginRepository with the area code fixed at "86", so none of requestLogin's
        // mapping or saving runs in this file for this call.
        return LoginRepository.loginWithAccount(
                loginType = "mobile_code",
                areaCode = "86",
                phone = name,
                code = code,
                password = password,
        )
    }

    /**
     * "mobile_quick" matches neither lookup table, so on success only the login type is saved.
     */
    suspend fun loginWithMobileQuick(authCode: String): ApiResult<LoginData> {
        return requestLogin(
                loginType = "mobile_quick",
                authCode = authCode
        )
    }

    /**
     * Any response that returns without throwing is treated as Success, because there is no
     * payload to check; nothing is saved for a sent code.
     */
    suspend fun sendMobileCode(countryCode: String = "86", phone: String, captcha: String, account: String): ApiResult<Unit> {
        return try {
            val model: BaseModel = ServerV2API.accountService.sendCode(
                    loginType = "mobile_code",
                    countryCode = countryCode,
                    phone = phone,
                    captcha = captcha,
                    account = account
            )
            // afterDataLoaded receives Unit here, because the send-code response has no payload to
            // pass on.
            afterDataLoaded(Unit)
            ApiResult.Success(model.code, model.msg, Unit)
        } catch (e: Exception) {
            if (e is CancellationException) {
                throw e
            }
            // Map the failure to an error code and message
            var errorCode = 100000
            val errorMsg: String
            // Uses the same code mapping as requestLogin; keep the two in step when adding an
            // exception type.
            when (e) {
                is ResultException -> {
                    errorCode = e.errCode
                    errorMsg = e.errMsg ?: BaseRepository.getErrorMessage(100000)
                }
                is ConnectException, is UnknownHostException -> {
                    errorCode = 100001
                    errorMsg = BaseRepository.getErrorMessage(100001)
                }
                is InterruptedIOException -> {
                    errorCode = 100002
                    errorMsg = BaseRepository.getErrorMessage(100002)
                }
                is JsonParseException, is JSONException, is ParseException -> {
                    errorCode = 100003
                    errorMsg = BaseRepository.getErrorMessage(100003)
                }
                is HttpException -> {
                    errorCode = e.code()
                    errorMsg = e.message() ?: BaseRepository.getErrorMessage(100000)
                }
                else -> {
                    errorMsg = BaseRepository.getErrorMessage(100000)
                }
            }
            // Failures are reported to watchError before the Failure is returned, the same as for
            // a failed login.
            watchError(errorCode, errorMsg)
            ApiResult.Failure(errorCode, errorMsg, e)
        }
    }
}

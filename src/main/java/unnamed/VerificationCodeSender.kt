/*
 * Sends email or mobile verification codes through a single remote sendCode call and wraps the
 * outcome in ApiResult. Each request passes a kind string, the recipient (an email address, or a
 * country and phone number) and a numeric code type. On success, afterDataLoaded runs, then a
 * Success carrying the server's code and message is returned. Any exception other than
 * cancellation is turned into a numeric code and message, passed to watchError and returned as a
 * Failure holding the original exception.
 */
package unnamed

import com.ralbenex.accountaervice.moudle.BaseModel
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
 * 发送邮箱验证码和手机验证码
 */
object VerificationCodeSender : BaseRepository() {

    /**
     * 发送邮箱验证码
     * @param codeType 验证码类型
     */
    private suspend fun sendEmailCode(
        address: String,
        codeType: Int
    ): ApiResult<Unit> {
        // afterDataLoaded runs only if sendCode returns without throwing, and the response body's
        // code and msg go straight into Success.
        return try {
            val response: BaseModel = ServerV2API.getVerificationApi().sendCode(
                kind = "email_code",
                email_address = address,
                codeType = codeType
            )
            afterDataLoaded(Unit)
            ApiResult.Success(response.code, response.msg, Unit)
        } catch (e: Exception) {
            // Rethrown so that cancelling the calling coroutine propagates instead of becoming a
            // Failure; coroutine cancellation uses this java.util.concurrent type.
            if (e is CancellationException) throw e
            // 将异常映射为错误码和错误信息
            var code = 100000
            // code starts at 100000 and each branch overwrites it except else, so an
            // IllegalStateException, for example, ends as 100000 with the generic message.
            val message: String = when (e) {
                is ResultException -> {
                    // A server-reported error keeps its own errCode; if errMsg is null, only the
                    // message falls back to the 100000 text.
                    code = e.errCode
                    e.errMsg ?: BaseRepository.getErrorMessage(100000)
                }
                is ConnectException, is UnknownHostException -> {
                    // Refused connections and failed host lookups share 100001.
                    code = 100001
                    BaseRepository.getErrorMessage(100001)
                }
                is InterruptedIOException -> {
                    // SocketTimeoutException is a subclass of InterruptedIOException, so timeouts
                    // land here as 100002.
                    code = 100002
                    BaseRepository.getErrorMessage(100002)
                }
                is JsonParseException, is JSONException, is ParseException -> {
                    // Gson, org.json and java.text parse failures all collapse to 100003.
                    code = 100003
                    BaseRepository.getErrorMessage(100003)
                }
                is HttpException -> {
                    // The HTTP status becomes the code, so a 404 response yields code 404 with the
                    // status message.
                    code = e.code()
                    e.message() ?: BaseRepository.getErrorMessage(100000)
                }
                else -> BaseRepository.getErrorMessage(100000)
            }
            // Called for every non-cancellation failure, before the Failure is built.
            watchError(code, message)
            ApiResult.Failure(code, message, e)
        }
    }

    /**
     * 发送手机验证码
     * @param codeType 验证码类型
     */
    suspend fun sendMobileCode(
        country: String,
        phone: String,
        codeType: Int
    ): ApiResult<Unit> {
        // Same flow and error mapping as sendEmailCode, but with kind "mobile_code" and country
        // plus mobile instead of email_address.
        return try {
            val response: BaseModel = ServerV2API.getVerificationApi().sendCode(
                kind = "mobile_code",
                country = country,
                mobile = phone,
                codeType = codeType
            )

            afterDataLoaded(Unit)
            ApiResult.Success(response.code, response.msg, Unit)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // 将异常映射为错误码和错误信息
            var code = 100000
            val message: String = when (e) {
                is ResultException -> {
                    code = e.errCode
                    e.errMsg ?: BaseRepository.getErrorMessage(100000)
                }
                is ConnectException, is UnknownHostException -> {
                    code = 100001
                    BaseRepository.getErrorMessage(100001)
                }
                is InterruptedIOException -> {
                    code = 100002
                    BaseRepository.getErrorMessage(100002)
                }
                is JsonParseException, is JSONException, is ParseException -> {
                    code = 100003
                    BaseRepository.getErrorMessage(100003)
                }
                is HttpException -> {
                    code = e.code()
                    e.message() ?: BaseRepository.getErrorMessage(100000)
                }
                else -> BaseRepository.getErrorMessage(100000)
            }
            watchError(code, message)
            ApiResult.Failure(code, message, e)
        }
    }

    /**
     * Each KindN wrapper fixes codeType at N. Because phone follows the defaulted country, callers
     * that omit country must pass phone by name.
     */
    suspend fun sendMobileCodeKind1(
        country: String = "86",
        phone: String
    ): ApiResult<Unit> {
        return sendMobileCode(country, phone, 1)
    }

    suspend fun sendMobileCodeKind2(
        country: String = "86",
        phone: String
    ): ApiResult<Unit> {
        return sendMobileCode(country, phone, 2)
    }

    suspend fun sendMobileCodeKind3(
        country: String = "86",
        phone: String
    ): ApiResult<Unit> {
        return sendMobileCode(country, phone, 3)
    }

    suspend fun sendMobileCodeKind4(
        country: String = "86",
        phone: String
    ): ApiResult<Unit> {
        return sendMobileCode(country, phone, 4)
    }

    suspend fun sendMobileCodeKind5(
        country: String = "86",
        phone: String
    ): ApiResult<Unit> {
        return sendMobileCode(country, phone, 5)
    }

    suspend fun sendMobileCodeKind6(
        country: String = "86",
        phone: String
    ): ApiResult<Unit> {
        return sendMobileCode(country, phone, 6)
    }

    /**
     * This is the only public route to the private sendEmailCode, and it always uses code type 3.
     */
    suspend fun sendEmailCodeKind3(
        address: String
    ): ApiResult<Unit> {
        return sendEmailCode(address, 3)
    }
}

/*
 * Fetches function data, and separately a result, from ServerV2API's function service, wrapping
 * each outcome in an ApiResult instead of throwing. Both methods share one error path: coroutine
 * cancellation is rethrown, and any other exception is reduced to a numeric code and message. That
 * code and message go to watchError and come back as a Failure holding the exception. On success,
 * each method calls afterDataLoaded before building the Success.
 */
package unnamed

import com.ralbenex.accountaervice.moudle.FunctionData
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

object FunctionRepository : BaseRepository() {
    /**
     * Success requires a non-null response.data. If data is null, the result is a Failure with the
     * response code, the response message (or "Data is null" when that is absent), and no
     * exception.
     */
    suspend fun requestFunctionData(token: String): ApiResult<FunctionData> {
        return try {
            val response = ServerV2API.getFunctionService().requestFunctionData(token)
            val data = response.data
            if (data != null) {
                afterDataLoaded(data)
                ApiResult.Success(response.code, response.msg, data)
            } else {
                watchError(response.code, response.msg)
                ApiResult.Failure(response.code, response.msg ?: "Data is null", null)
            }
        } catch (e: Exception) {
            // Rethrowing keeps coroutine cancellation propagating. kotlinx.coroutines'
            // CancellationException is this same JDK class, so without this line a cancellation
            // would be swallowed into a Failure.
            if (e is CancellationException) throw e
            val code: Int
            val msg: String
            // Branches are tried in order. A SocketTimeoutException, being an
            // InterruptedIOException, maps to 100002, while an UnknownHostException maps to 100001
            // with getErrorMessage(100001) as its message.
            when (e) {
                is ResultException -> {
                    code = e.errCode
                    msg = e.errMsg ?: getErrorMessage(100000)
                }

                is ConnectException, is UnknownHostException -> {
                    code = 100001
                    msg = getErrorMessage(100001)
                }

                is InterruptedIOException -> {
                    code = 100002
                    msg = getErrorMessage(100002)
                }

                is JsonParseException, is JSONException, is ParseException -> {
                    code = 100003
                    msg = getErrorMessage(100003)
                }

                is HttpException -> {
                    // The HTTP status itself, for example 404, becomes the code, so a Failure's
                    // code may be an HTTP status rather than a 1000xx value.
                    code = e.code()
                    msg = e.message() ?: getErrorMessage(100000)
                }

                else -> {
                    // Any exception not matched above, such as a plain IOException or a runtime
                    // error, falls back to 100000.
                    code = 100000
                    msg = getErrorMessage(100000)
                }
            }
            watchError(code, msg)
            ApiResult.Failure(code, msg, e)
        }
    }
    /**
     * The response content is never checked: any call that does not throw becomes a Success
     * carrying Unit with the server's code and message, and afterDataLoaded receives Unit.
     */
    suspend fun requestResult(token: String): ApiResult<Unit> {
        return try {
            val response = ServerV2API.getFunctionService().requestResult(token)
            afterDataLoaded(Unit)
            ApiResult.Success(response.code, response.msg, Unit)
        } catch (e: Exception) {
            // The cancellation rule and the error mapping repeat requestFunctionData's branch for
            // branch, so a change to one should be made in both.
            if (e is CancellationException) throw e
            val code: Int
            val msg: String
            when (e) {
                is ResultException -> {
                    code = e.errCode
                    msg = e.errMsg ?: getErrorMessage(100000)
                }

                is ConnectException, is UnknownHostException -> {
                    code = 100001
                    msg = getErrorMessage(100001)
                }

                is InterruptedIOException -> {
                    code = 100002
                    msg = getErrorMessage(100002)
                }

                is JsonParseException, is JSONException, is ParseException -> {
                    code = 100003
                    msg = getErrorMessage(100003)
                }

                is HttpException -> {
                    code = e.code()
                    msg = e.message() ?: getErrorMessage(100000)
                }

                else -> {
                    code = 100000
                    msg = getErrorMessage(100000)
                }
            }
            watchError(code, msg)
            ApiResult.Failure(code, msg, e)
        }
    }



}

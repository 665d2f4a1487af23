/*
 * Wraps five server calls made through ServerV2API's service, one suspend function each, and turns
 * every outcome into an ApiResult. On success, afterDataLoaded(Unit) runs and the method returns
 * ApiResult.Success with the response's code and msg and Unit as data. On failure, the exception
 * is mapped to an error code and message, the pair goes to watchError, and the method returns
 * ApiResult.Failure with the original exception attached. Coroutine cancellation is the one
 * exception that is not converted. Only uploadBindOrders builds its own body: it serializes the
 * orders, adds a timestamp, shows the plain JSON to an optional log listener, encrypts it and
 * wraps the result in an enData field.
 */
package unnamed

import com.ralbenex.accountaervice.data.HWBindOrderInfo
import com.ralbenex.accountaervice.net.ServerV2API
import com.ralbenex.accountaervice.net.exception.ResultException
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.text.ParseException
import java.util.concurrent.CancellationException
import retrofit2.HttpException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A singleton object, so every caller shares one instance; afterDataLoaded, watchError and
 * getErrorMessage come from BaseRepository.
 */
object ServerRequestRepository : BaseRepository() {

    /**
     * The request body is built before the try block, so an exception thrown while serializing or
     * encrypting reaches the caller directly instead of becoming an ApiResult.Failure.
     */
    suspend fun uploadBindOrders(orderList: List<HWBindOrderInfo>): ApiResult<Unit> {
        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
        val gson = Gson()
        val rawJsonObj = JSONObject()
        // Gson writes the list as a JSON array string, which JSONArray parses again, so an empty
        // list is sent as "data": [].
        rawJsonObj.put("data", JSONArray(gson.toJson(orderList)))
        // Milliseconds since the epoch at the moment the body is built, not when the request is
        // sent.
        rawJsonObj.put("timestamp", System.currentTimeMillis())
        // The listener receives the unencrypted object; when logListener is null the safe call
        // skips it.
        ServerV2API.logListener?.invoke(rawJsonObj)
        val rawEnStr = DataEncryptor.encrypt(rawJsonObj.toString())
        // The encrypted text is placed in the template, giving a body of the form
        // {"enData":"<encrypted>"} sent with a UTF-8 JSON media type.
        val requestBody = """{"enData":"$rawEnStr"}""".toRequestBody(mediaType)
        return try {
            val response = ServerV2API.getApiService().uploadBindOrders(requestBody)
            // Runs only when the service call returned without throwing, and before the Success
            // value is built.
            afterDataLoaded(Unit)
            // The server's code and msg pass through unchanged; no payload is read from the
            // response, so data is always Unit.
            ApiResult.Success(
                code = response.code,
                msg = response.msg,
                data = Unit
            )
        } catch (e: Exception) {
            // Rethrowing cancellation lets the coroutine stop normally; turning it into a Failure
            // would let a cancelled caller carry on as if the request had merely failed.
            if (e is CancellationException) {
                throw e
            }
            // Branches are tested top to bottom and the first match wins. For example, an
            // UnknownHostException yields (100001, getErrorMessage(100001)), and a socket timeout,
            // being an InterruptedIOException, yields 100002.
            val reqErr = when {
                e is ResultException -> {
                    // A ResultException keeps its own errCode; only a null errMsg falls back to
                    // the message for 100000.
                    val errMsg = e.errMsg ?: BaseRepository.getErrorMessage(100000)
                    e.errCode to errMsg
                }
                e is ConnectException || e is UnknownHostException -> {
                    val errCode = 100001
                    val errMsg = BaseRepository.getErrorMessage(errCode)
                    errCode to errMsg
                }
                e is InterruptedIOException -> {
                    val errCode = 100002
                    val errMsg = BaseRepository.getErrorMessage(errCode)
                    errCode to errMsg
                }
                // Gson, org.json and java.text parse failures all share code 100003.
                e is JsonParseException || e is JSONException || e is ParseException -> {
                    val errCode = 100003
                    val errMsg = BaseRepository.getErrorMessage(errCode)
                    errCode to errMsg
                }
                e is HttpException -> {
                    // The HTTP status itself becomes the code, so a 404 response gives errCode
                    // 404; callers therefore see HTTP statuses and the 10000x codes in the same
                    // field.
                    val errCode = e.code()
                    val errMsg = e.message() ?: BaseRepository.getErrorMessage(100000)
                    errCode to errMsg
                }
                else -> {
                    // Anything not matched above, such as an IllegalStateException, is reported as
                    // 100000.
                    val errCode = 100000
                    val errMsg = BaseRepository.getErrorMessage(errCode)
                    errCode to errMsg
                }
            }
            val errCode = reqErr.first
            val errMsg = reqErr.second
            // watchError sees every failure before the Failure is returned, even when the caller
            // ignores the result.
            watchError(errCode, errMsg)
            // 返回错误结果
            ApiResult.Failure(errCode, errMsg, e)
        }
    }

    /**
     * Requests the order by orderId and reports only whether the call succeeded, with Unit as
     * data.
     */
    suspend fun fetchOrder(orderId: String): ApiResult<Unit> {
        return try {
            val response = ServerV2API.getApiService().fetchOrder(orderId)
            afterDataLoaded(Unit)
            ApiResult.Success(
                code = response.code,
                msg = response.msg,
                data = Unit
            )
        } catch (e: Exception) {
            if (e is CancellationException) {
                throw e
            }
            // Same exception-to-code table as uploadBindOrders; a change to one mapping must be
            // repeated in all five methods to keep results consistent.
            val reqErr = when {
                e is ResultException -> {
                    val errMsg = e.errMsg ?: BaseRepository.getErrorMessage(100000)
                    e.errCode to errMsg
                }
                e is ConnectException || e is UnknownHostException -> {
                    val errCode = 100001
                    val errMsg = BaseRepository.getErrorMessage(errCode)
                    errCode to errMsg
                }
                e is InterruptedIOException -> {
                    val errCode = 100002
                    val errMsg = BaseRepository.getErrorMessage(errCode)
                    errCode to errMsg
                }
                e is JsonParseException || e is JSONException || e is ParseException -> {
                    val errCode = 100003
                    val errMsg = BaseRepository.getErrorMessage(errCode)
                    errCode to errMsg
                }
                e is HttpException -> {
                    val errCode = e.code()
                    val errMsg = e.message() ?: BaseRepository.getErrorMessage(100000)
                    errCode to errMsg
                }
                else -> {
                    val errCode = 100000
                    val errMsg = BaseRepository.getErrorMessage(errCode)
                    errCode to errMsg
                }
            }
            val errCode = reqErr.first
            val errMsg = reqErr.second
            watchError(errCode, errMsg)
            // 返回错误结果
            ApiResult.Failure(errCode, errMsg, e)
        }
    }

    /**
     * All four parameters are Strings passed by position, so swapping two of them still compiles
     * but sends the values in the wrong fields.
     */
    suspend fun submitBindInfo(
        custom: String,
        applyId: String,
        country: String,
        model: String
    ): ApiResult<Unit> {
        return try {
            val response = ServerV2API.getApiService().submitBindInfo(
                custom,
                applyId,
                country,
                model
            )
            afterDataLoaded(Unit)
            ApiResult.Success(
                code = response.code,
                msg = response.msg,
                data = Unit
            )
        } catch (e: Exception) {
            if (e is CancellationException) {
                throw e
            }
            val reqErr = when {
                e is ResultException -> {
                    val errMsg = e.errMsg ?: BaseRepository.getErrorMessage(100000)
                    e.errCode to errMsg
                }
                e is ConnectException || e is UnknownHostException -> {
                    val errCode = 100001
                    val errMsg = BaseRepository.getErrorMessage(errCode)
                    errCode to errMsg
                }
                e is InterruptedIOException -> {
                    val errCode = 100002
                    val errMsg = BaseRepository.getErrorMessage(errCode)
                    errCode to errMsg
                }
                e is JsonParseException || e is JSONException || e is ParseException -> {
                    val errCode = 100003
                    val errMsg = BaseRepository.getErrorMessage(errCode)
                    errCode to errMsg
                }
                e is HttpException -> {
                    val errCode = e.code()
                    val errMsg = e.message() ?: BaseRepository.getErrorMessage(100000)
                    errCode to errMsg
                }
                else -> {
                    val errCode = 100000
                    val errMsg = BaseRepository.getErrorMessage(errCode)
                    errCode to errMsg
                }
            }
            val errCode = reqErr.first
            val errMsg = reqErr.second
            watchError(errCode, errMsg)
            // 返回错误结果
            ApiResult.Failure(errCode, errMsg, e)
        }
    }

    /**
     * Passes snCode, sysVer and apiVer through unchanged and returns nothing beyond the server's
     * code and msg.
     */
    suspend fun checkBindState(
        snCode: String,
        sysVer: String,
        apiVer: String,
    ): ApiResult<Unit> {
        return try {
            val response = ServerV2API.getApiService().checkBindState(
                snCode,
                sysVer,
                apiVer
            )
            afterDataLoaded(Unit)
            ApiResult.Success(
                code = response.code,
                msg = response.msg,
                data = Unit
            )
        } catch (e: Exception) {
            if (e is CancellationException) {
                throw e
            }
            // Same mapping as above; a ConnectException and an UnknownHostException share code
            // 100001.
            val reqErr = when {
                e is ResultException -> {
                    val errMsg = e.errMsg ?: BaseRepository.getErrorMessage(100000)
                    e.errCode to errMsg
                }
                e is ConnectException || e is UnknownHostException -> {
                    val errCode = 100001
                    val errMsg = BaseRepository.getErrorMessage(errCode)
                    errCode to errMsg
                }
                e is InterruptedIOException -> {
                    val errCode = 100002
                    val errMsg = BaseRepository.getErrorMessage(errCode)
                    errCode to errMsg
                }
                e is JsonParseException || e is JSONException || e is ParseException -> {
                    val errCode = 100003
                    val errMsg = BaseRepository.getErrorMessage(errCode)
                    errCode to errMsg
                }
                e is HttpException -> {
                    val errCode = e.code()
                    val errMsg = e.message() ?: BaseRepository.getErrorMessage(100000)
                    errCode to errMsg
                }
                else -> {
                    val errCode = 100000
                    val errMsg = BaseRepository.getErrorMessage(errCode)
                    errCode to errMsg
                }
            }
            val errCode = reqErr.first
            val errMsg = reqErr.second
            watchError(errCode, errMsg)
            // 返回错误结果
            ApiResult.Failure(errCode, errMsg, e)
        }
    }

    /**
     * Sends applyId and snCode; a ResultException raised for this call comes back as a Failure
     * carrying its own errCode rather than a 10000x code.
     */
    suspend fun verifyAccount(
        applyId: String,
        snCode: String,
    ): ApiResult<Unit> {
        return try {
            val response = ServerV2API.getApiService().verifyAccount(
                applyId,
                snCode,
            )
            afterDataLoaded(Unit)
            ApiResult.Success(
                code = response.code,
                msg = response.msg,
                data = Unit
            )
        } catch (e: Exception) {
            if (e is CancellationException) {
                throw e
            }
            val reqErr = when {
                e is ResultException -> {
                    val errMsg = e.errMsg ?: BaseRepository.getErrorMessage(100000)
                    e.errCode to errMsg
                }
                e is ConnectException || e is UnknownHostException -> {
                    val errCode = 100001
                    val errMsg = BaseRepository.getErrorMessage(errCode)
                    errCode to errMsg
                }
                e is InterruptedIOException -> {
                    val errCode = 100002
                    val errMsg = BaseRepository.getErrorMessage(errCode)
                    errCode to errMsg
                }
                e is JsonParseException || e is JSONException || e is ParseException -> {
                    val errCode = 100003
                    val errMsg = BaseRepository.getErrorMessage(errCode)
                    errCode to errMsg
                }
                e is HttpException -> {
                    val errCode = e.code()
                    val errMsg = e.message() ?: BaseRepository.getErrorMessage(100000)
                    errCode to errMsg
                }
                else -> {
                    val errCode = 100000
                    val errMsg = BaseRepository.getErrorMessage(errCode)
                    errCode to errMsg
                }
            }
            val errCode = reqErr.first
            val errMsg = reqErr.second
            // As in each method, watchError runs before the Failure is returned, and the exception
            // is kept in the Failure for callers that need its type.
            watchError(errCode, errMsg)
            // 返回错误结果
            ApiResult.Failure(errCode, errMsg, e)
        }
    }

}

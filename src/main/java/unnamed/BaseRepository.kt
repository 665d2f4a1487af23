/*
 * Runs blocking API calls and turns each outcome into an ApiResult: a Success carrying the
 * response's code and msg, or a Failure with a code, a message and an optional cause. Every
 * wrapper follows the same path. On non-null data it first calls afterDataLoaded, which bumps the
 * SessionTracker version or stores phone-binding fields depending on the data's runtime type. Null
 * data goes to watchError and becomes a Failure with no cause, while a thrown exception is mapped
 * to a code and message by handleException. Error code 3, reached either way, wipes local account
 * data. Fallback messages come from a mutable map in the companion object that all instances
 * share.
 */
package unnamed

import android.util.Log
import com.ralbenex.accountaervice.moudle.BaseModel
import com.ralbenex.accountaervice.moudle.BindData
import com.ralbenex.accountaervice.moudle.BindModel
import com.ralbenex.accountaervice.moudle.FunctionData
import com.ralbenex.accountaervice.moudle.FunctionModel
import com.ralbenex.accountaervice.moudle.LoginData
import com.ralbenex.accountaervice.moudle.LoginModel
import com.ralbenex.accountaervice.moudle.MemberData
import com.ralbenex.accountaervice.moudle.MemberModel
import com.ralbenex.accountaervice.moudle.OrderData
import com.ralbenex.accountaervice.moudle.OrderModel
import com.ralbenex.accountaervice.moudle.ProductDataV2
import com.ralbenex.accountaervice.moudle.ProductModel
import com.ralbenex.accountaervice.moudle.RecordData
import com.ralbenex.accountaervice.moudle.RecordModel
import com.ralbenex.accountaervice.moudle.UserInfoData
import com.ralbenex.accountaervice.moudle.UserInfoModel
import com.ralbenex.accountaervice.net.exception.ResultException
import com.google.gson.JsonParseException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.text.ParseException
import java.util.concurrent.CancellationException
import kotlin.PublishedApi
import org.json.JSONException
import retrofit2.HttpException

/**
 * Repository基类 - 统一数据处理
 */
open class BaseRepository {

    /**
     * 无泛型包装：专用于仅关心状态码的请求
     * - 成功时返回 ApiResult.Success(code, msg, Unit)
     * @param function 原始调用（返回 BaseModel）
     */
    fun requestUnit(
        function: () -> BaseModel,
    ): ApiResult<Unit> {
        // Success is built whenever the call returns, whatever response.code holds, and watchError
        // is not consulted here; afterDataLoaded(Unit) matches no branch, so nothing else changes.
        return try {
            val response = function.invoke()
            afterDataLoaded(Unit)
            ApiResult.Success(response.code, response.msg, Unit)
        } catch (e: Exception) {
            // Cancellation is rethrown before mapping, so a cancelled caller stops instead of
            // receiving a Failure with code 100000.
            if (e is CancellationException) throw e
            val (errorCode, errorMessage) = handleException(e)
            ApiResult.Failure(errorCode, errorMessage, e)
        }
    }

    /**
     * Besides returning the data, a non-null BindData copies mobile and the bind flag into
     * DataMeterProxy through afterDataLoaded.
     */
    fun requestBind(
        function: () -> BindModel,
    ): ApiResult<BindData> {
        return try {
            val response = function.invoke()
            val data = response.data
            if (data != null) {
                afterDataLoaded(data)
                ApiResult.Success(response.code, response.msg, data)
            } else {
                // watchError runs on this path too, so a response with code 3 and null data still
                // clears local account data; the Failure carries no throwable, and a null msg
                // falls back to "Data is null".
                watchError(response.code, response.msg)
                ApiResult.Failure(response.code, response.msg ?: "Data is null", null)
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            val (errorCode, errorMessage) = handleException(e)
            ApiResult.Failure(errorCode, errorMessage, e)
        }
    }

    /**
     * FunctionData matches no branch in afterDataLoaded, so success here has no side effect.
     */
    fun requestFunction(
        function: () -> FunctionModel,
    ): ApiResult<FunctionData> {
        return try {
            val response = function.invoke()
            val data = response.data
            if (data != null) {
                afterDataLoaded(data)
                ApiResult.Success(response.code, response.msg, data)
            } else {
                watchError(response.code, response.msg)
                ApiResult.Failure(response.code, response.msg ?: "Data is null", null)
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            val (errorCode, errorMessage) = handleException(e)
            ApiResult.Failure(errorCode, errorMessage, e)
        }
    }

    /**
     * A non-null LoginData bumps the SessionTracker version before the Success is returned.
     */
    fun requestLogin(
        function: () -> LoginModel,
    ): ApiResult<LoginData> {
        return try {
            val response = function.invoke()
            val data = response.data
            if (data != null) {
                afterDataLoaded(data)
                ApiResult.Success(response.code, response.msg, data)
            } else {
                watchError(response.code, response.msg)
                ApiResult.Failure(response.code, response.msg ?: "Data is null", null)
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            val (errorCode, errorMessage) = handleException(e)
            ApiResult.Failure(errorCode, errorMessage, e)
        }
    }

    /**
     * A non-null MemberData bumps the SessionTracker version, as LoginData and UserInfoData do.
     */
    fun requestMember(
        function: () -> MemberModel,
    ): ApiResult<MemberData> {
        return try {
            val response = function.invoke()
            val data = response.data
            if (data != null) {
                afterDataLoaded(data)
                ApiResult.Success(response.code, response.msg, data)
            } else {
                watchError(response.code, response.msg)
                ApiResult.Failure(response.code, response.msg ?: "Data is null", null)
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            val (errorCode, errorMessage) = handleException(e)
            ApiResult.Failure(errorCode, errorMessage, e)
        }
    }

    /**
     * OrderData matches no branch in afterDataLoaded, so only the result is produced.
     */
    fun requestOrder(
        function: () -> OrderModel,
    ): ApiResult<OrderData> {
        return try {
            val response = function.invoke()
            val data = response.data
            if (data != null) {
                afterDataLoaded(data)
                ApiResult.Success(response.code, response.msg, data)
            } else {
                watchError(response.code, response.msg)
                ApiResult.Failure(response.code, response.msg ?: "Data is null", null)
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            val (errorCode, errorMessage) = handleException(e)
            ApiResult.Failure(errorCode, errorMessage, e)
        }
    }

    /**
     * An empty product list is non-null and yields Success; lists match no branch in
     * afterDataLoaded.
     */
    fun requestProduct(
        function: () -> ProductModel,
    ): ApiResult<List<ProductDataV2>> {
        return try {
            val response = function.invoke()
            val data = response.data
            if (data != null) {
                afterDataLoaded(data)
                ApiResult.Success(response.code, response.msg, data)
            } else {
                watchError(response.code, response.msg)
                ApiResult.Failure(response.code, response.msg ?: "Data is null", null)
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            val (errorCode, errorMessage) = handleException(e)
            ApiResult.Failure(errorCode, errorMessage, e)
        }
    }

    /**
     * As with products, only a null list becomes a Failure; an empty list is a Success.
     */
    fun requestRecord(
        function: () -> RecordModel,
    ): ApiResult<List<RecordData>> {
        return try {
            val response = function.invoke()
            val data = response.data
            if (data != null) {
                afterDataLoaded(data)
                ApiResult.Success(response.code, response.msg, data)
            } else {
                watchError(response.code, response.msg)
                ApiResult.Failure(response.code, response.msg ?: "Data is null", null)
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            val (errorCode, errorMessage) = handleException(e)
            ApiResult.Failure(errorCode, errorMessage, e)
        }
    }

    /**
     * The mapper chooses what counts as data, and afterDataLoaded checks the mapped value's
     * runtime type, so mapping to LoginData still bumps the session version. An exception thrown
     * by the mapper is caught and mapped like a network error, for example IllegalStateException
     * becomes (100000, "未知错误").
     */
    fun <T, R : BaseModel> requestMapped(
        function: () -> R,
        mapper: (R) -> T,
    ): ApiResult<T> {
        return try {
            val response = function.invoke()
            val data: T? = mapper(response)
            if (data != null) {
                afterDataLoaded(data)
                ApiResult.Success(response.code, response.msg, data)
            } else {
                watchError(response.code, response.msg)
                ApiResult.Failure(response.code, response.msg ?: "Data is null", null)
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            val (errorCode, errorMessage) = handleException(e)
            ApiResult.Failure(errorCode, errorMessage, e)
        }
    }

    /**
     * A non-null UserInfoData bumps the SessionTracker version before the Success is returned.
     */
    fun requestUserInfo(
        function: () -> UserInfoModel,
    ): ApiResult<UserInfoData> {
        return try {
            val response = function.invoke()
            val data = response.data
            if (data != null) {
                afterDataLoaded(data)
                ApiResult.Success(response.code, response.msg, data)
            } else {
                watchError(response.code, response.msg)
                ApiResult.Failure(response.code, response.msg ?: "Data is null", null)
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            val (errorCode, errorMessage) = handleException(e)
            ApiResult.Failure(errorCode, errorMessage, e)
        }
    }

    /**
     * 保存最近登录类型
     */
    fun saveLastLoginType(loginType: String) {
        // A plain login type always resets ifThirdAccount to false.
        DataMeterProxy.INSTANCE.setLastLoginType(loginType)
        DataMeterProxy.INSTANCE.ifThirdAccount = false
    }

    /**
     * phone is always overwritten, so calling without a phone stores null over any earlier value.
     */
    fun saveLoginData(loginType: String, phone: String? = null) {
        DataMeterProxy.INSTANCE.setLastLoginType(loginType)
        DataMeterProxy.INSTANCE.phone = phone
        DataMeterProxy.INSTANCE.ifThirdAccount = false
    }

    /**
     * Both identifiers are overwritten even when omitted, and ifThirdAccount is set to true; the
     * non-third-party savers set it back to false.
     */
    fun saveThirdLoginData(loginType: String, openId: String? = null, unionId: String? = null) {
        DataMeterProxy.INSTANCE.setLastLoginType(loginType)
        DataMeterProxy.INSTANCE.openID = openId
        DataMeterProxy.INSTANCE.unionID = unionId
        DataMeterProxy.INSTANCE.ifThirdAccount = true
    }

    /**
     * 异常处理
     */
    private fun handleException(e: Exception): Pair<Int, String> {
        // Branch order decides the code. For example, UnknownHostException gives (100001, "连接错误"),
        // SocketTimeoutException, as an InterruptedIOException, gives (100002, "连接超时"), and an
        // HTTP 404 gives (404, its status message). Each branch passes its pair to watchError, but
        // the fixed 1000xx codes never equal 3, so only ResultException or HttpException codes can
        // trigger the account wipe.
        return when (e) {
            is ResultException -> {
                val code = e.errCode
                // A null errMsg is replaced by the generic message for 100000, while errCode is
                // kept.
                val msg = e.errMsg ?: getErrorMessage(100000)
                watchError(code, msg)
                code to msg
            }

            is ConnectException, is UnknownHostException -> {
                val code = 100001
                val msg = getErrorMessage(code)
                watchError(code, msg)
                code to msg
            }

            is InterruptedIOException -> {
                val code = 100002
                val msg = getErrorMessage(code)
                watchError(code, msg)
                code to msg
            }

            is JsonParseException, is JSONException, is ParseException -> {
                val code = 100003
                val msg = getErrorMessage(code)
                watchError(code, msg)
                code to msg
            }

            is HttpException -> {
                // The HTTP status code is used directly, so these codes share one number space
                // with server and local codes.
                val code = e.code()
                val msg = e.message() ?: getErrorMessage(100000)
                watchError(code, msg)
                code to msg
            }

            else -> {
                val code = 100000
                val msg = getErrorMessage(code)
                watchError(code, msg)
                code to msg
            }
        }
    }

    /**
     * Dispatch uses the runtime type; Unit, lists and any other type fall through without effect.
     */
    @PublishedApi
    internal fun afterDataLoaded(data: Any) {
        when (data) {
            is LoginData -> {
                SessionTracker.getInstance().bumpVersion()
            }
            is UserInfoData -> {
                SessionTracker.getInstance().bumpVersion()
            }
            is MemberData -> {
                SessionTracker.getInstance().bumpVersion()
            }
            is BindData -> {
                // The stored phone follows the server's mobile value, including null if the
                // response carries none.
                DataMeterProxy.INSTANCE.phone = data.mobile
                DataMeterProxy.INSTANCE.setIsBindPhone(data.isBindMobile)
            }
        }
    }

    @PublishedApi
    internal fun watchError(code: Int, msg: String? = null) {
        // Only code 3 is acted on; all other codes pass through silently.
        when (code) {
            // 清除本地账号数据
            3 -> {
                Log.e("BaseRepository", "watchError: $code, $msg")
                // Local account data is cleared before the version bump, so anything that reacts
                // to the new version already sees the cleared state.
                DataMeterProxy.INSTANCE.clearAllData()
                SessionTracker.getInstance().bumpVersion()
            }
        }
    }

    companion object {
        /**
         * 错误码消息映射
         */
        private val errorMessageMap = mutableMapOf(
            100000 to "未知错误",
            100001 to "连接错误",
            100002 to "连接超时",
            100003 to "解析错误",
            100004 to "网络错误",
        )

        /**
         * Codes missing from the map get "未知错误", the same text as 100000.
         */
        fun getErrorMessage(code: Int): String {
            return errorMessageMap[code] ?: "未知错误"
        }

        /**
         * The map lives in the companion object, so a message added or replaced here changes the
         * fallback text that handleException uses in every repository from then on.
         */
        fun putErrorMessage(code: Int, message: String) {
            errorMessageMap[code] = message
        }
    }
}

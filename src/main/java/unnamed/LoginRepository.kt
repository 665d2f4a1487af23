/*
 * Wraps the account and login endpoints of ServerV2API in suspend functions that return an
 * ApiResult instead of throwing. Every call runs inside safeApiCall, which turns a thrown
 * exception into ApiResult.Failure with a numeric code and message and reports it through
 * watchError, while coroutine cancellation is rethrown. Calls that expect a data object fail when
 * that object is null; calls that return only a BaseModel succeed whenever the request returns.
 * Side effects run in an also block only after a Success result: storing login data, the user id,
 * the user name or phone binding, or resetting SessionTracker.
 */
package unnamed

import com.ralbenex.accountaervice.moudle.BaseModel
import com.ralbenex.accountaervice.moudle.BindData
import com.ralbenex.accountaervice.moudle.BindModel
import com.ralbenex.accountaervice.moudle.LoginData
import com.ralbenex.accountaervice.moudle.LoginModel
import com.ralbenex.accountaervice.moudle.MemberData
import com.ralbenex.accountaervice.moudle.MemberModel
import com.ralbenex.accountaervice.moudle.UserInfoData
import com.ralbenex.accountaervice.moudle.UserInfoModel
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
 * 认证领域仓库.
 */
object LoginRepository : BaseRepository() {

    /**
     * 执行请求并把异常映射为带错误码的 ApiResult.Failure；协程取消异常继续向上抛出
     */
    private inline fun <T> safeApiCall(block: () -> ApiResult<T>): ApiResult<T> {
        // Because the function is inline, block is inlined into the calling suspend function, so
        // the suspend API calls inside it compile and any exception they throw lands in this try.
        return try {
            block()
        } catch (e: Exception) {
            // The kotlinx.coroutines CancellationException is an alias of this
            // java.util.concurrent type, so rethrowing it keeps cancellation of the calling
            // coroutine working instead of turning it into a Failure.
            if (e is CancellationException) {
                throw e
            }
            // Starts at the default code so the else branch only has to set msg; msg is a val, and
            // each branch assigns it exactly once.
            var code = 100000
            val msg: String
            // Branches are tested in order. For example, an UnknownHostException gives code 100001
            // with getErrorMessage(100001), and a SocketTimeoutException, being an
            // InterruptedIOException, gives 100002.
            when (e) {
                is ResultException -> {
                    code = e.errCode
                    msg = e.errMsg ?: BaseRepository.getErrorMessage(100000)
                }
                is ConnectException, is UnknownHostException -> {
                    code = 100001
                    msg = BaseRepository.getErrorMessage(100001)
                }
                is InterruptedIOException -> {
                    code = 100002
                    msg = BaseRepository.getErrorMessage(100002)
                }
                is JsonParseException, is JSONException, is ParseException -> {
                    code = 100003
                    msg = BaseRepository.getErrorMessage(100003)
                }
                is HttpException -> {
                    // HttpException keeps the HTTP status as the code, so a 500 response yields
                    // Failure(500, its status message, e) rather than a value from the 100000
                    // range.
                    code = e.code()
                    msg = e.message() ?: BaseRepository.getErrorMessage(100000)
                }
                else -> {
                    msg = BaseRepository.getErrorMessage(100000)
                }
            }
            // Every caught exception is reported before the Failure is returned, and the original
            // exception is kept as the Failure cause.
            watchError(code, msg)
            ApiResult.Failure(code, msg, e)
        }
    }

    suspend fun changeUserName(userName: String): ApiResult<Unit> {
        // Any response that returns without throwing becomes Success carrying the server's code
        // and msg; the code value is not checked here. The second modifyUserInfo argument is sent
        // as null.
        return safeApiCall {
            val response = ServerV2API.getAccountApi2().modifyUserInfo(userName, null)
            val baseModel: BaseModel = response
            afterDataLoaded(Unit)
            ApiResult.Success(baseModel.code, baseModel.msg, Unit)
        }.also { result ->
            if (result is ApiResult.Success) {
                // This runs outside safeApiCall's try, so only a Success updates the stored name,
                // and an exception thrown here would reach the caller unmapped.
                DataMeterProxy.INSTANCE.userName = userName
            }
        }
    }

    suspend fun getBindData(): ApiResult<BindData> {
        return safeApiCall {
            val response: BindModel = ServerV2API.getAccountApi2().getAuthInfo()

            val data = response.data
            // A response without data becomes a Failure here with a null cause, using "Data is
            // null" when msg is also null. watchError is called for it, just as for caught
            // exceptions.
            if (data != null) {
                afterDataLoaded(data)
                ApiResult.Success(response.code, response.msg, data)
            } else {
                watchError(response.code, response.msg)
                ApiResult.Failure(response.code, response.msg ?: "Data is null", null)
            }
        }
    }

    suspend fun getUserInfo(): ApiResult<UserInfoData> {
        return safeApiCall {
            val response: UserInfoModel = ServerV2API.getAccountApi2().getUserInfo()
            val data = response.data
            if (data != null) {
                afterDataLoaded(data)
                ApiResult.Success(response.code, response.msg, data)
            } else {
                watchError(response.code, response.msg)
                ApiResult.Failure(response.code, response.msg ?: "Data is null", null)
            }
        }.also { result ->
            if (result is ApiResult.Success) {
                // Stores the user id from the returned UserInfoData, and only after a Success.
                DataMeterProxy.INSTANCE.userId = result.data.userId
            }
        }
    }

    /**
     * 账号登录
     */
    suspend fun loginWithAccount(
        loginType: String?,
        areaCode: String? = null,
        phone: String? = null,
        extra: String? = null,
        code: String? = null,
        password: String? = null,
    ): ApiResult<LoginData> {
        return safeApiCall {
            // All six parameters are passed positionally to localLogin in this order, so the
            // wrapper functions below only choose which of them are non-null.
            val response: LoginModel = ServerV2API.getLoginApi2().localLogin(loginType, areaCode, phone, extra, code, password)

            // 结果判定：safeApiCall 会捕获底层的网络异常，
            // 这里只需要判断业务数据是否为空
            val data = response.data
            if (data != null) {
                afterDataLoaded(data)
                ApiResult.Success(response.code, response.msg, data)
            } else {
                watchError(response.code, response.msg)
                ApiResult.Failure(response.code, response.msg ?: "Data is null", null)
            }
        }.also { result ->
            // 成功后的副作用
            if (result is ApiResult.Success) {
                // A null loginType is passed as an empty string; phone is passed as given and may
                // be null.
                LoginRepository.saveLoginData(loginType.orEmpty(), phone)
            }
        }
    }

    /**
     * 登录: 手机号 + 密码
     */
    suspend fun loginByMobilePassword(
        areaCode: String = "86",
        phone: String,
        password: String,

        ): ApiResult<LoginData> {
        // Sends loginType "mobile" with areaCode, phone and password, while code and extra stay
        // null; areaCode is "86" when the caller omits it.
        return loginWithAccount(
            loginType = "mobile",
            areaCode = areaCode,
            phone = phone,
            password = password,
        )
    }

    /**
     * 登录: 手机号 + 验证码
     */
    suspend fun loginByMobileCode(
        areaCode: String = "86",
        phone: String,
        code: String,
    ): ApiResult<LoginData> {
        // Takes the same path as password login, but with loginType "mobile_code" and the code
        // sent in place of the password.
        return loginWithAccount(
            loginType = "mobile_code",
            areaCode = areaCode,
            phone = phone,
            code = code,
        )
    }

    /**
     * 主动注销当前登录
     */
    suspend fun logout(): ApiResult<Unit> {
        return safeApiCall {
            // Success is built from any response that returns, the same way as in changeUserName.
            val response = ServerV2API.getAccountApi2().deregister()
            val baseModel: BaseModel = response
            afterDataLoaded(Unit)
            ApiResult.Success(baseModel.code, baseModel.msg, Unit)
        }.also { result ->
            if (result is ApiResult.Success) {
                // The session tracker is reset only after the server call succeeded; on Failure
                // the local session is left as it was.
                SessionTracker.getInstance().reset()
            }
        }
    }

    /**
     * 快捷绑定手机
     */
    suspend fun quickBindPhone(
        phone: String,
    ): ApiResult<Unit> {
        return safeApiCall {
            // bind takes twelve positional arguments. Here only the type "mobile_quick" and the
            // phone in the sixth slot are set, and the rest are null.
            val response = ServerV2API.getAccountApi2().bind("mobile_quick", null, null, null, null, phone, null, null, null, null, null, null)
            val baseModel: BaseModel = response
            afterDataLoaded(Unit)
            ApiResult.Success(baseModel.code, baseModel.msg, Unit)
        }.also { result ->
            if (result is ApiResult.Success) {
                DataMeterProxy.INSTANCE.setIsBindPhone(true)
            }
        }
    }

    /**
     * 获取个人会员状态信息
     */
    suspend fun getMemberData(): ApiResult<MemberData> {
        return safeApiCall {
            val response: MemberModel = ServerV2API.getAccountApi2().getVipStatus()
            val data = response.data
            if (data != null) {
                afterDataLoaded(data)
                ApiResult.Success(response.code, response.msg, data)
            } else {
                watchError(response.code, response.msg)
                ApiResult.Failure(response.code, response.msg ?: "Data is null", null)
            }
        }
    }

    /**
     * 通过手机 + 验证码，重设新密码
     */
    suspend fun changePasswordByMobile(
        areaCode: String = "86",
        phone: String,
        newPassword: String,
        code: String,
    ): ApiResult<Unit> {
        return safeApiCall {
            // resetPwd arguments are positional: type, code, areaCode, phone, email and new
            // password. The email slot is null for the mobile variant.
            val response = ServerV2API.getAccountApi2().resetPwd("mobile_code", code, areaCode, phone, null, newPassword)
            val baseModel: BaseModel = response
            afterDataLoaded(Unit)
            ApiResult.Success(baseModel.code, baseModel.msg, Unit)
        }
    }

    /**
     * 通过邮箱 + 验证码，重设新密码
     */
    suspend fun changePasswordByEmail(
        email: String,
        newPassword: String,
        code: String,
    ): ApiResult<Unit> {
        return safeApiCall {
            // The email variant fills the fifth slot and leaves areaCode and phone null.
            val response = ServerV2API.getAccountApi2().resetPwd("email_code", code, null, null, email, newPassword)
            val baseModel: BaseModel = response
            afterDataLoaded(Unit)
            ApiResult.Success(baseModel.code, baseModel.msg, Unit)
        }
    }

    /**
     * 第三方登录
     */
    suspend fun loginWithToken(
        loginType: String?,
        openId: String? = null,
        accessToken: String? = null,

        extra1: String? = null,
        extra2: String? = null,
        extra3: String? = null,
    ): ApiResult<LoginData> {
        return safeApiCall {
            // thirdLogin takes extra1 before accessToken, so the argument order here differs from
            // this function's parameter list.
            val response: LoginModel = ServerV2API.getLoginApi2().thirdLogin(loginType, openId, extra1, accessToken, extra2, extra3)

            // 结果判定：safeApiCall 会捕获底层的网络异常，
            // 这里只需要判断业务数据是否为空
            val data = response.data
            if (data != null) {
                afterDataLoaded(data)
                ApiResult.Success(response.code, response.msg, data)
            } else {
                watchError(response.code, response.msg)
                ApiResult.Failure(response.code, response.msg ?: "Data is null", null)
            }
        }.also { result ->
            // 成功后的副作用
            if (result is ApiResult.Success) {
                // After a Success, stores loginType (null becomes empty), openId and accessToken;
                // extra1 to extra3 are not stored.
                LoginRepository.saveThirdLoginData(loginType.orEmpty(), openId, accessToken)
            }
        }
    }

    /**
     * 第三方登录，简略版本
     */
    suspend fun loginWithTokenShort(
        loginType: String,
        openId: String,
        accessToken: String,
    ): ApiResult<LoginData> {
        // The accessToken argument is forwarded as extra1, so the accessToken parameter of
        // loginWithToken stays null.
        return loginWithToken(
            loginType = loginType,
            openId = openId,
            extra1 = accessToken,
        )
    }

    /**
     * 绑定第三方登录
     */
    suspend fun bindThirdParty(
        openId: String,
        accessToken: String,
        platform: String
    ): ApiResult<Unit> {
        return safeApiCall {
            // The platform string is used as the bind type; openId goes into the seventh slot and
            // accessToken into the ninth.
            val response = ServerV2API.getAccountApi2().bind(platform, null, null, null, null, null, openId, null, accessToken, null, null, null)
            val baseModel: BaseModel = response
            afterDataLoaded(Unit)
            ApiResult.Success(baseModel.code, baseModel.msg, Unit)
        }
    }

    /**
     * 绑定手机号
     */
    suspend fun bindPhoneByCode(
        areaCode: String = "86",
        phone: String,
        code: String
    ): ApiResult<Unit> {
        return safeApiCall {
            // Code, areaCode and phone fill slots two to four, in the same order resetPwd uses.
            val response = ServerV2API.getAccountApi2().bind("mobile_code", code, areaCode, phone, null, null, null, null, null, null, null, null)
            val baseModel: BaseModel = response
            afterDataLoaded(Unit)
            ApiResult.Success(baseModel.code, baseModel.msg, Unit)
        }.also { result ->
            if (result is ApiResult.Success) {
                // Marks the phone as bound after a Success, as quickBindPhone does.
                DataMeterProxy.INSTANCE.setIsBindPhone(true)
            }
        }
    }

    /**
     * 修改密码
     */
    suspend fun modifyUserInfo(
        oldPassword: String,
        newPassword: String
    ): ApiResult<Unit> {
        return safeApiCall {
            // Sends only the old and new password, and builds the result like the other
            // Unit-returning calls.
            val response = ServerV2API.getAccountApi2().modifyPassword(oldPassword, newPassword)
            val baseModel: BaseModel = response
            afterDataLoaded(Unit)
            ApiResult.Success(baseModel.code, baseModel.msg, Unit)
        }
    }

    /**
     * 验证手机号
     */
    suspend fun verifyMobileCode(
        areaCode: String = "86",
        phone: String,
        code: String,
    ): ApiResult<Unit> {
        return safeApiCall {
            // modifyLocalAccount receives the type "mobile_code", the code, areaCode and phone,
            // with the last argument null; any returned response counts as a Success.
            val response = ServerV2API.getAccountApi2().modifyLocalAccount("mobile_code", code, areaCode, phone, null)
            val baseModel: BaseModel = response
            afterDataLoaded(Unit)
            ApiResult.Success(baseModel.code, baseModel.msg, Unit)
        }
    }
}

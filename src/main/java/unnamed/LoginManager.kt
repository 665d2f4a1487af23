/*
 * Routes login requests to pluggable providers that are registered under integer ids in one shared
 * SparseArray. Callers register a LoginProvider first. Login, status queries, activity-result
 * forwarding and activity binding then look the provider up by id and delegate to it. In the login
 * entry points, a missing provider or an exception thrown on the calling stack is turned into an
 * onError call, with code -3 or -2. The suspend variants switch to the main dispatcher and stay
 * suspended until the callback adapter built around the continuation resumes it.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.SparseArray
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.suspendCoroutine

object LoginManager {

    // 定义登录结果回调接口
    interface LoginCallback {
        // 登录成功
        fun onSuccess(id: Int, provider: LoginProvider, userId: String, token: String, nickname: String?, avatar: String?, vararg args: Any)

        // 登录失败
        fun onError(id: Int, code: Int, message: String, vararg args: Any)
    }

    /**
     * 登录统一接口
     */
    interface LoginProvider {
        /**
         * 获取当前登录状态
         */
        val isLoggedIn: Boolean

        /**
         * 当前登录方式是否可用
         */
        val isAvailable: Boolean
        val name: String

        /**
         * 自动登录
         *
         * @param activity 当前 Android Context
         * @param fragment 发起登录的 Fragment，可为空
         * @param callback 登录回调
         */
        fun autoLogin(activity: Context, fragment: Fragment?, callback: LoginCallback)

        /**
         * 手动发起登录流程
         *
         * @param activity 当前 Android Context
         * @param fragment 发起登录的 Fragment，可为空
         * @param callback 登录回调
         */
        fun manualLogin(activity: Context, fragment: Fragment?, callback: LoginCallback)

        fun bindActivity(activity: AppCompatActivity)

        /**
         * Returns true when the provider has consumed the result; dispatchActivityResult hands
         * this value straight back to its caller.
         */
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
    }

    /**
     * 登录方式 ID 定义
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class LoginCodes {

        /**
         * CODE_DEFAULT is the id queried by isLoggedInDefault and isAvailableDefault; since these
         * are const values, they are inlined at each use site.
         */
        companion object CodeConstants {
            const val CODE_PRIMARY = 10101

            const val CODE_SECONDARY = 10102

            /**
             * 默认登录方式
             */
            const val CODE_DEFAULT = 10103

            const val CODE_QUATERNARY = 10104

            const val CODE_QUINARY = 10105
        }
    }

    /**
     * Every lookup below reads this one map, so a provider must be registered before the first
     * call that uses its id, or that call finds nothing.
     */
    val handlers = SparseArray<LoginProvider>()

    @JvmStatic
    public fun register(id: Int, handler: LoginProvider) {
        // SparseArray.put overwrites, so registering again under the same id replaces the earlier
        // provider.
        handlers.put(id, handler)
    }

    // 自动登录
    @JvmStatic
    fun autoLogin(activity: Context, fragment: Fragment?, id: Int, callback: LoginCallback) {
        try {
            val handler = handlers[id]
            if (handler != null) {
                handler.autoLogin(activity, fragment, callback)
            } else {
                // -3 means no provider is registered for the id; for example, calling with 10105
                // before register(10105, ...) lands here.
                callback.onError(id, -3, "autoLogin 未实现")
            }
        } catch (e: Exception) {
            // -2 covers any exception thrown on this stack, including one from the -3 onError call
            // above; the exception message is sent when present, otherwise the fixed text.
            callback.onError(id, -2, e.message?:" autoLogin 崩溃")
        }
    }


    // 手动触发登录流程
    @JvmStatic
    fun manualLogin(activity: Context, fragment: Fragment?, id: Int, callback: LoginCallback) {
        // Uses the same -3/-2 error scheme as autoLogin, but delegates to the provider's
        // manualLogin.
        try {
            val handler = handlers[id]
            if (handler != null) {
                handler.manualLogin(activity, fragment, callback)
            } else {
                callback.onError(id, -3, "manualLogin 未实现")
            }
        } catch (e: Exception) {
            callback.onError(id, -2, e.message?:" manualLogin 崩溃")
        }
    }

    /**
     * 获取登录处理器
     * @param id 登录类型ID
     * @return LoginProvider实例，未注册则返回null
     */
    @JvmStatic
    fun getHandler(id: Int): LoginProvider? {
        return handlers.get(id)
    }

    /**
     * 检查是否已登录
     * @param id 登录类型ID
     * @return true=已登录，false=未登录或无处理器
     */
    @JvmStatic
    fun isLoggedIn(id: Int): Boolean {
        val handler = getHandler(id)
        // An unregistered id also yields false, so the caller cannot tell "not logged in" from "no
        // provider".
        return handler?.isLoggedIn ?: false
    }

    /**
     * 检查默认登录状态
     * @return true=默认登录类型已登录，false=未登录或无处理器
     */
    @JvmStatic
    val isLoggedInDefault: Boolean
        get() {
            // Same lookup as isLoggedIn, fixed to CODE_DEFAULT (10103).
            val handler = getHandler(LoginCodes.CODE_DEFAULT)
            return handler?.isLoggedIn ?: false
        }

    /**
     * 检查是否可用
     * @param id 登录类型ID
     * @return true=可用，false=不可用或无处理器
     */
    @JvmStatic
    fun isAvailable(id: Int): Boolean {
        val handler = getHandler(id)
        return handler?.isAvailable ?: false
    }

    /**
     * 检查默认登录方式是否可用
     * @return true=可用，false=不可用或无处理器
     */
    @JvmStatic
    val isAvailableDefault: Boolean
        get() {
            val handler = getHandler(LoginCodes.CODE_DEFAULT)
            return handler?.isAvailable ?: false
        }

    /**
     * 转发 Activity 结果
     * @param id 登录类型ID
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 返回数据
     * @return true=已处理，false=未处理
     */
    @JvmStatic
    fun dispatchActivityResult(id: Int, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        try {
            val handler = getHandler(id)
            if (handler != null) {
                // The provider's own return value decides whether the result counts as handled.
                return handler.onActivityResult(requestCode, resultCode, data)
            }
        } catch (e: Exception) {
            // 忽略异常
        }
        // Reached both when no provider is registered and when the provider threw; both cases
        // report the result as unhandled.
        return false
    }

    suspend fun autoLoginSuspend(
        activity: Activity,
        loginProviderId: Int
    ): StableConstants {
        // Runs the provider call on the main dispatcher, whatever dispatcher the caller was on;
        // the fragment passed along is null.
        return withContext(Dispatchers.Main) {
            // The coroutine resumes only when LoginCallbackOnce resumes cont, and the value it
            // resumes with becomes the returned StableConstants; suspendCoroutine does not react
            // to cancellation while waiting.
            suspendCoroutine { cont ->
                // 实际调用底层的 autoLogin 接口，并传入回调处理
                LoginManager.autoLogin(activity, null, loginProviderId, LoginCallbackOnce(cont))
            }
        }
    }

    fun bindActivity(loginProviderId: Int, targetActivity: AppCompatActivity) {
        try {
            // The safe call makes an unregistered id a no-op; provider exceptions are caught and
            // passed to LogUtils2.e3 instead of being thrown.
            handlers[loginProviderId]?.bindActivity(targetActivity)
        } catch (e: Exception) {
            LogUtils2.e3(e)
        }
    }

    suspend fun manualLoginSuspend(
        activity: Activity,
        loginProviderId: Int
    ): StableConstants {
        return withContext(Dispatchers.Main) {
            // Same suspension pattern as autoLoginSuspend, but it delegates to manualLogin.
            suspendCoroutine { cont ->
                // 实际调用底层的 manualLogin 接口，并传入回调处理
                LoginManager.manualLogin(activity, null, loginProviderId, LoginCallbackOnce(cont))
            }
        }
    }

}

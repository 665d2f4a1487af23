/*
 * Runs a one-key phone-number login or bind flow through PhoneNumberAuthHelper and returns the
 * outcome as a Result from suspend functions. Each public entry switches to the main dispatcher
 * and calls loginWithTimeout, which wraps performLogin. performLogin fills the shared
 * LoginUiConfig, builds an AuthUIConfig from it and installs it with a custom layout. It then
 * waits twice: first for the SDK token callback in fetchLoginToken, then for a login callback
 * object that resumes with LoginData. The SDK listener is swapped for each wait and reset to the
 * no-op EMPTY_LISTENER afterwards, and loginDisposable exposes the active callback so a cancel
 * click on the auth page can dispose it.
 */
package com.ralbenex.account.login

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.ui.graphics.toArgb
import androidx.fragment.app.Fragment
import com.ralbenex.account.activity.UserAgreeActivity
import com.ralbenex.accountaervice.moudle.LoginData
import com.ralbenex.codeutils.RuntimeConfig
import com.ralbenex.usercenter.R
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.coroutines.suspendCoroutine
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import unnamed.AppFeatures
import unnamed.AuthInfo
import unnamed.DensityUtils2
import unnamed.LogUtils2
import unnamed.LoginTokenCallback
import unnamed.LoginUiConfig
import unnamed.OneKeyLoginCallback
import unnamed.TelsaTecColors
import unnamed.ScreenMetrics
import unnamed.TokenFailureException

/**
 * The context is used only at construction, to obtain the SDK helper, and is not stored in a field
 * of its own.
 */
class OneKeyLoginManager(context: Context) {

    companion object {

        /**
         * Only the context from the first obtain call is used; later callers get the same manager
         * whatever context they pass.
         */
        private var instance: OneKeyLoginManager? = null

        @JvmStatic
        fun obtain(context: Context): OneKeyLoginManager =
            instance ?: synchronized(this) {
                instance ?: OneKeyLoginManager(context).also { instance = it }
            }

        /**
         * Installed on the helper at creation and after every wait, so SDK events that arrive
         * while no login is waiting are dropped.
         */
        private val EMPTY_LISTENER = object : TokenResultListener {
            override fun onTokenFailed(message: String?) = Unit
            override fun onTokenSuccess(message: String?) = Unit
        }
    }

    /**
     * Every real listener is installed per step with setAuthListener and replaced by
     * EMPTY_LISTENER when that step ends.
     */
    private val authHelper = PhoneNumberAuthHelper.getInstance(context, EMPTY_LISTENER)
    /**
     * This one object is mutated by each buildUiConfig call (title, protocols, gradient), so
     * values from the previous login stay until they are overwritten.
     */
    private val uiStyle = LoginUiConfig()
    /**
     * Holds the callback of the second wait in performLogin; performLogin's finally and a cancel
     * click in handleUiClick both clear it.
     */
    private var loginDisposable: Disposable? = null

    init {
        // The SDK key depends on AppFeatures.isPremiumUser() when the singleton is created; a later
        // change of that flag is not picked up.
        authHelper.setAuthSDKInfo(
            if (AppFeatures.isPremiumUser()) "Kh++e+hw01GqI+n3ZAfK0dNs9CLLLkclHwlYDzk4tCqj6msY4ksymVzW4lNDwE39qO6FPjC21w2otNaDSW8S+WU4JQhXfsNshUuO93Nzk2OrrnFMk9PDCCj1N0uVam0ofsUSuXpBRQpLmw3599tgfkFt2ArkZLG2F/4P7po/k4/yfUf74zEEOah+B54jjsC39Grj7m3nO5J2gwuYZSX7mvg8xczHSonDmXLUsgsURcLB+aSlLiRDM4eXWy5hAA7I6jniLou2V8P36HzL/a/M2T9NhiXbHYLXecoDoZGAcSc=" else "k1s27W7xd0L3/lccNkl6/Ed/v+43u/z3dAs6gB5dLKwMvorOOD2ljypg8jMUsuBycYo/vtLh4GtbFozSLgp0aJzXrzGPIb/RsfaVcSv1N0jIc65uo4upcQ+JfU/TpVZ6qjXpf57/2I7j9hmAs079xEzBjLNNRNEu+7u9fWp72fmv0WP3y3xdPs5oSbH1sg8S7/YclpqkxHSgt5Yyt6MLIGD/Q4eiUmXN/phdBwJp0P4/RpcU18oZd+ZUdW3m3KGDSuxP73me0SP/m8uh2tyJibBIN9Fw9dg3Lqc3Wu6QmgqKh7MfzTTato9KXAVUm9xA"
        )
    }

    /**
     * 授权页点击回调：700000、700010、700011 视为用户取消，结束当前等待中的登录回调。
     */
    private fun handleUiClick(code: String?, context: Context, jsonString: String?) {
        // Every click code is logged with the SDK's JSON payload, including codes that the when
        // below ignores.
        LogUtils2.logInfo("test_", "setUIClickListener: $code", jsonString)

        // A null code, or any code not listed, only produces the log line.
        if (code != null) {
            when (code) {
                "700000", "700010", "700011" -> {
                    showToast(context, "用户取消")
                    // Disposes whatever callback performLogin stored, if any; clearing the field
                    // means a repeated cancel click in the same session finds nothing to dispose.
                    loginDisposable?.dispose()
                    loginDisposable = null
                }
            }
        }
    }

    /**
     * Called at the start of every performLogin; bindMode only changes the title, which also
     * becomes the login button text.
     */
    private fun buildUiConfig(context: Context, bindMode: Boolean): AuthUIConfig {
        if (bindMode) {
            uiStyle.setTitle("本机号码一键绑定")
        } else {
            uiStyle.setTitle("本机号码一键登录")
        }
        // Both protocol URLs are chosen by the cached Chinese-language flag, so the links follow
        // whatever language was cached when the page is built.
        uiStyle.setProtocol(
            context.getString(R.string.login_protocol_privacy_policy),
            UserAgreeActivity.getPrivacyUrl(AppFeatures.isChineseCached())
        )
        uiStyle.setProtocol2(
            context.getString(R.string.login_protocol_user_agreement),
            UserAgreeActivity.getUserAgreementUrl(AppFeatures.isChineseCached())
        )
        // The gradient runs from opaque black to the theme's primary color, which is converted to
        // an ARGB int.
        uiStyle.setGradientColors(0xFF000000.toInt(), TelsaTecColors.primaryColor.toArgb())

        // These dp values are used only by the two privacy alert size fallbacks below.
        val screenWidth = ScreenMetrics.width()
        val screenHeight = ScreenMetrics.height()
        val screenWidthDp = DensityUtils2.toDp(context, screenWidth);
        val screenHeightDp = DensityUtils2.toDp(context, screenHeight);

        // When agreementOutAnim or navBgColorDark is zero or negative, the privacy alert falls
        // back to screen-derived sizes. For example, a 360 dp wide and 800 dp tall screen gives a
        // width of 360 × 3 / 4 = 270 and a height of 800 / 4 = 200, with the fractions truncated
        // by toInt.
        return AuthUIConfig.Builder()

            .setNavHidden(true)

            .setLogoHidden(true)

            .setSloganHidden(true)

            // 设置登录按钮的文字
            .setLogBtnText(uiStyle.title)
            // 设置登录按钮文字的颜色
            .setLogBtnTextColor(uiStyle.logoWidth)

            .setLogBtnWidth(uiStyle.navTitleSize)
            .setLogBtnHeight(uiStyle.logoMarginTop)

            .setNumFieldOffsetY(uiStyle.numberMarginTop)

            .setLogBtnOffsetY(uiStyle.logoHeight)

            .setPrivacyOffsetY(uiStyle.loginButtonHeightRes)

            // 设置登录按钮的背景图片
            .setLogBtnBackgroundPath(uiStyle.loginBtnBg)

            // 设置条款来源：app应用的隐私政策
            .setAppPrivacyOne(uiStyle.privacyOneName, uiStyle.protocolLeftMark)
            .setAppPrivacyTwo(uiStyle.protocolRightMark, uiStyle.protocolMarkText)
            .setAppPrivacyColor(uiStyle.numberGravity, uiStyle.protocolStart)
            .setPrivacyState(uiStyle.isDialogModeFlag)
            .setCheckboxHidden(uiStyle.isShowPrivacyLink)

            .setLogBtnToastHidden(uiStyle.isStatusBarDark)
            .setSwitchAccHidden(uiStyle.isCheckBoxEnabled)
            .setCheckboxHidden(uiStyle.isShowPrivacyLink)

            .setLightColor(uiStyle.isShowLoadingDialog)
            .setWebViewStatusBarColor(uiStyle.logoHalfHeight)
            .setStatusBarColor(uiStyle.protocolMarginTop)
            // 设置H5页面的标题字体大小
            .setWebNavTextSizeDp(uiStyle.logoY)

            .setNumberSizeDp(uiStyle.numberSizeDp)
            .setNumberColor(uiStyle.sloganSize)
            // 设置授权页的弹入/弹出动画
            .setAuthPageActIn(uiStyle.protocolAnimIn, uiStyle.protocolUrl2)
            .setAuthPageActOut(uiStyle.protocolName2, uiStyle.protocolUrl)
            // 设置隐私协议辅助内容的前辍和后辍
            .setVendorPrivacyPrefix(uiStyle.protocolTextContent)
            .setVendorPrivacySuffix(uiStyle.loginBtnAnim)
            // 授权页方向
            .setScreenOrientation(uiStyle.screenOrientation)

            // 协议二次弹窗
            .setPrivacyAlertIsNeedShow(uiStyle.isDialogMode)
            .setPrivacyAlertIsNeedAutoLogin(uiStyle.navBgColorLight)
            .setPrivacyAlertMaskIsNeedShow(uiStyle.numberSize)
            .setPrivacyAlertAlignment(uiStyle.buttonHeight)
            .setPrivacyAlertBackgroundColor(uiStyle.sloganTextSize)
            .setPrivacyAlertOneColor(uiStyle.numberColor)
            .setPrivacyAlertTwoColor(uiStyle.gradientEnd)
            .setPrivacyAlertThreeColor(uiStyle.protocolGravity)
            .setPrivacyAlertOperatorColor(uiStyle.buttonCornerRadius)
            // 未配置时按屏幕宽度的 3/4 计算
            .setPrivacyAlertWidth(if (uiStyle.agreementOutAnim <= 0) ((screenWidthDp * 3) / 4.0f).toInt() else uiStyle.agreementOutAnim)
            // 未配置时按屏幕高度的 1/4 计算
            .setPrivacyAlertHeight(if (uiStyle.navBgColorDark <= 0) (screenHeightDp / 4.0f).toInt() else uiStyle.navBgColorDark)
            // 设置弹窗四个角的半径
            .setPrivacyAlertCornerRadiusArray(uiStyle.cornerRadii)
            // 设置弹窗标题字体大小
            .setPrivacyAlertTitleTextSize(uiStyle.checkBoxTint)
            // 设置弹窗标题颜色
            .setPrivacyAlertTitleColor(uiStyle.loginBtnText)
            // 设置隐私内容的字号
            .setPrivacyAlertContentTextSize(uiStyle.isNavBackVisible)
            // 设置隐私条款的字体颜色
            .setPrivacyAlertContentColor(uiStyle.sloganColorLight)
            .setPrivacyAlertContentBaseColor(uiStyle.agreementInAnim)
            // 隐私协议内容左右边距
            .setPrivacyAlertContentHorizontalMargin(uiStyle.isCheckedByDefault)
            // 设置内容文本的对齐
            .setPrivacyAlertContentAlignment(uiStyle.logoHalfWidth)
            // 设置隐私条款文本的垂直边距
            .setPrivacyAlertContentVerticalMargin(uiStyle.navBgColorAlt)
            .setPrivacyAlertBtnHeigth(uiStyle.navTitleColorLight)
            .setPrivacyAlertBtnContent(uiStyle.loginBtnTextCn)
            .setPrivacyAlertBtnBackgroundImgPath(uiStyle.protocolName)
            .setPrivacyAlertBtnTextColor(uiStyle.navLogoMode)
            .setPrivacyAlertEntryAnimation(uiStyle.navTextColor)

            .create()
    }

    // 配置一键登录授权页
    private fun configureAuthPage(config: AuthUIConfig, bind: Boolean) {
        // Logs the button text, which is the title set in buildUiConfig.
        LogUtils2.logInfo("=============", config.logBtnText)
        // All registered XML and view configs are removed before the new ones are set, so each
        // call starts clean and the bgas layout added below is the only one registered.
        authHelper.let {
            it.removeAuthRegisterXmlConfig();
            it.removeAuthRegisterViewConfig();
            it.removePrivacyAuthRegisterViewConfig();
            it.removePrivacyRegisterXmlConfig();
            it.setAuthUIConfig(config);
            it.addAuthRegisterXmlConfig(
                AuthRegisterXmlConfig.Builder()
                    .setLayout(R.layout.bgas_ali_one_key_login,
                        object : AbstractPnsViewDelegate() {
                            @SuppressLint("SetTextI18n")
                            override fun onViewCreated(view: View) {
                                view.findViewById<View>(R.id.bgas_iv_back)
                                    .setOnClickListener { authHelper.quitLoginPage() }

                                val button =
                                    view.findViewById<TextView>(R.id.bgas_btn_other_login);
                                if (bind) {
                                    button.text = "绑定其他手机号码"
                                }
                                button.setOnClickListener {
                                    authHelper.quitLoginPage()
                                }
                            }
                        }).build()
            );
            it.setAuthPageUseDayLight(true);
            it.keepAuthPageLandscapeFullSreen(true);
            it.expandAuthPageCheckedScope(true);

            // The click listener is registered again on every configure and sends every code to
            // handleUiClick.
            it.setUIClickListener { code, context, jsonString ->
                handleUiClick(code, context, jsonString)
            }
        }
    }

    /**
     * Suspends until the SDK reports the token result; the token itself is discarded and only the
     * code decides the outcome. On the success path, only code "600001" resumes normally; any
     * other code, for example "600002", fails with TokenFailureException, and an unparsable
     * message fails with IllegalArgumentException. On the failure path, a parsed TokenRet always
     * becomes TokenFailureException. The finally block restores EMPTY_LISTENER after both
     * successful and failed results.
     */
    private suspend fun fetchLoginToken(host: Host, timeout: Duration) {
        try {
            suspendCoroutine<Unit> { cont ->
                val listener = object : TokenResultListener {
                    override fun onTokenSuccess(message: String?) {
                        runCatching {
                            val ret = TokenRet.fromJson(message) ?: throw IllegalArgumentException("Required value was null.")
                            if (ret.code != "600001") throw TokenFailureException(ret, null)
                            ret
                        }
                            .onSuccess { cont.resumeWith(Result.success(Unit)) }
                            .onFailure { cont.resumeWith(Result.failure(it)) }
                    }

                    override fun onTokenFailed(message: String?) {
                        runCatching {
                            TokenRet.fromJson(message) ?: throw IllegalArgumentException("Required value was null.")
                        }
                            .onSuccess { cont.resumeWith(Result.failure(TokenFailureException(it, null))) }
                            .onFailure { cont.resumeWith(Result.failure(it)) }
                    }
                }
                authHelper.setAuthListener(listener)
                // The timeout is sent as whole milliseconds truncated to Int, so the default
                // 5.seconds becomes 5000.
                authHelper.getLoginToken(host.getHostContext(), timeout.inWholeMilliseconds.toInt())
            }
        } finally {
            authHelper.setAuthListener(EMPTY_LISTENER)
        }
    }


    /**
     * handleException is called exactly once for the token step: with the throwable, which is then
     * rethrown, or with null once the token succeeds. Callers therefore learn the outcome of the
     * first phase before the second wait begins. This function's bindMode default is true, unlike
     * loginWithTimeout's default of false.
     */
    private suspend fun performLogin(
        host: Host,
        request: AuthInfo?,
        timeout: Duration,
        handleException: (Throwable?) -> Unit,
        bindMode: Boolean = true,
    ): LoginData? {
        val authConfig = buildUiConfig(host.getHostContext(), bindMode)
        configureAuthPage(authConfig, bindMode)

        try {
            fetchLoginToken(host, timeout)
        } catch (throwable: Throwable) {
            handleException(throwable)
            throw throwable
        }

        handleException(null)
        try {
            return coroutineScope {
                // When the host still has a context, the toast is posted through
                // RuntimeConfig.post. The SDK loading indicator is hidden whether or not a toast
                // is shown.
                val onMessage: (String) -> Unit = { msg ->
                    host.getContext()?.let { context ->
                        RuntimeConfig.post {
                            showToast(context, msg)
                        }
                    }
                    authHelper.hideLoginLoading()
                }

                // Bind mode uses OneKeyLoginCallback and ignores request, while login mode passes
                // request to LoginTokenCallback. Both receive the continuation and this
                // coroutineScope, and both must be Disposable because they are stored in
                // loginDisposable.
                suspendCancellableCoroutine { cont ->
                    val callback = if (bindMode) {
                        OneKeyLoginCallback(cont, this@coroutineScope, onMessage)
                    } else {
                        LoginTokenCallback(cont, request, this@coroutineScope, onMessage)
                    }
                    this@OneKeyLoginManager.loginDisposable = callback

                    // The callback replaces the token listener, so later SDK events reach it
                    // instead of fetchLoginToken's listener.
                    authHelper.setAuthListener(callback);
                }
            }
        } finally {
            // This cleanup runs whether the wait resumed, failed or threw: it clears the
            // disposable, restores the no-op listener, hides loading and closes the auth page.
            this@OneKeyLoginManager.loginDisposable = null
            authHelper.setAuthListener(EMPTY_LISTENER)
            authHelper.hideLoginLoading()
            authHelper.quitLoginPage()
        }
    }

    private fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Runs in bind mode with no request and drops the LoginData, so a null result still counts as
     * success here.
     */
    suspend fun loginFromActivity(
        activity: ComponentActivity,
        timeout: Duration = 5.seconds,
        handleException: (Throwable?) -> Unit = {},
    ): Result<Unit> = withContext(Dispatchers.Main) {
        loginWithTimeout(
            Host.ActivityHost(activity),
            null,
            timeout,
            handleException, true).map { }
    }

    /**
     * Runs in login mode; mapCatching turns a null LoginData into a failure carrying
     * IllegalArgumentException.
     */
    suspend fun loginActivityWithToken(
        activity: ComponentActivity,
        request: AuthInfo? = null,
        timeout: Duration = 5.seconds,
        handleException: (Throwable?) -> Unit,
    ): Result<LoginData> = withContext(Dispatchers.Main) {
        loginWithTimeout(
            Host.ActivityHost(activity),
            request,
            timeout,
            handleException, false).mapCatching {
            it ?: throw IllegalArgumentException("Required value was null.")
        }
    }

    /**
     * The Fragment variant of token login with no request; as above, a null LoginData becomes a
     * failure.
     */
    suspend fun loginFromFragment(
        fragment: Fragment,
        timeout: Duration = 5.seconds,
        handleException: (Throwable?) -> Unit = {},
    ): Result<LoginData> = withContext(Dispatchers.Main) {
        loginWithTimeout(
            Host.FragmentHost(fragment),
            null,
            timeout,
            handleException, false).mapCatching {
            it ?: throw IllegalArgumentException("Required value was null.")
        }
    }

    /**
     * runCatching returns every exception from performLogin as Result.failure instead of throwing
     * it, including exceptions already passed to handleException.
     */
    suspend fun loginWithTimeout(
        host: Host,
        request: AuthInfo? = null,
        timeout: Duration = 5.seconds,
        handleException: (Throwable?) -> Unit,
        bindMode: Boolean = false
    ): Result<LoginData?> = runCatching { performLogin(host, request, timeout, handleException, bindMode)  }
}

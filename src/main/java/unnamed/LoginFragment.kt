/*
 * Runs a login screen that offers password login, handoffs for SMS and forgotten passwords,
 * third-party OAuth through UMShareAPI, a manual provider login, and a silent one-key login tried
 * when the views are set up. Each login path calls a repository inside the shared scope. A success
 * then reaches fetchUserInfoOnce, which posts a UserEvent, loads member data and calls
 * repository.onReset. The login, SMS and OAuth buttons first go through checkAgreementChecked,
 * whose dialog ticks the checkbox and replays the click when the user agrees. progressHud is
 * created only in initViews, so showProgress and hideProgress do nothing until onBindRoute has
 * run.
 */
package unnamed

import com.ralbenex.commont.event.jump.UserEvent
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ralbenex.commont.liveeventbus.MessageBus
import android.graphics.Paint
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.activity.ComponentActivity
import com.ralbenex.account.fragment.UserAgreementDialog
import com.ralbenex.account.login.OneKeyLoginManager
import com.ralbenex.account.virtualfragment.LoginRoute
import com.ralbenex.codeutils.AppInfo
import com.ralbenex.usercenter.R
import com.ralbenex.usercenter.databinding.LoginFraBinding
import com.kaopiz.kprogresshud.KProgressHUD
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds

/**
 * Every coroutine is launched in the injected scope, so cancelling that scope also cancels any
 * pending login or user-info request. The repository only receives callbacks such as onResult,
 * onReset, onTextSubmitted, onTextChanged and onIndexChanged.
 */
class LoginFragment(
    private val activity: ComponentActivity,
    private val scope: CoroutineScope,
    private val repository: ControlCallbacks
) : DataBinderVirtualFragment<LoginFraBinding, LoginRoute>(), View.OnClickListener {
    /**
     * Returns the activity passed to the constructor, so the UI code below does not depend on a
     * host attachment.
     */
    override fun getActivity(): ComponentActivity = activity

    /**
     * 等待框
     */
    private var progressHud: KProgressHUD? = null

    /**
     * 是否登录中(用户信息请求等待中或用户信息请求完毕)
     */
    private var loginInProgress: Boolean = false

    /**
     * 用户协议
     */
    private var agreementDialog: UserAgreementDialog? = null

    /**
     * WX and QQ clicks share this listener. onStart shows the HUD. On a valid completion the HUD
     * stays up and loginWithThirdParty hides it when its coroutine ends.
     */
    private val shareAuthListener = object : UMAuthListener {
        override fun onStart(media: SHARE_MEDIA) {
            LogUtils2.log("---------授权开始的回调----------")
            showProgress()
        }

        // Only the id and the token are required, and name or avatar may be null. For example,
        // openid "abc" with an empty accessToken shows the failure toast and hides the HUD without
        // any network call.
        override fun onComplete(media: SHARE_MEDIA, action: Int, data: Map<String, String>) {
            LogUtils2.log("---------授权成功的回调----------", action)
            val loginId = data["openid"]
            val token = data["accessToken"]
            val name = data["name"]
            val avatar = data["iconurl"]
            // SHARE_MEDIA.QQ maps to "qq", and any other media maps to "wechat".
            val type = if (media == SHARE_MEDIA.QQ) "qq" else "wechat"

            if (loginId.isNullOrEmpty() || token.isNullOrEmpty()) {
                MessageBus.INSTANCE.postToastText(getString(R.string.login_failure), 0, null)
                hideProgress()
            } else {
                loginWithThirdParty(type, loginId, token, name, avatar)
            }
        }

        override fun onError(media: SHARE_MEDIA, action: Int, throwable: Throwable) {
            LogUtils2.log("---------授权失败的回调----------")
            hideProgress()
            // When the throwable has no message, the fallback text keeps the toast from being
            // empty.
            MessageBus.INSTANCE.postToastText(throwable.message ?: "unknown error", 0, null)
        }

        // A cancelled authorization only hides the HUD, with no toast.
        override fun onCancel(media: SHARE_MEDIA, action: Int) {
            LogUtils2.log("---------授权失败onCancel的回调----------")
            hideProgress()
        }

    }

    /**
     * Acts only while the box is unchecked. After it is ticked, the replayed onClick passes
     * checkAgreementChecked and does not reopen the dialog. Clearing agreementDialog lets a later
     * check create a fresh dialog.
     */
    private fun onAgreeConfirmed(binding: LoginFraBinding, view: View) {
        if (!binding.cbLoginInfo.isChecked) {
            binding.cbLoginInfo.isChecked = true
            agreementDialog = null

            //再一次调用
            onClick(view)
        }
    }

    /**
     * Clearing the reference lets the next failed agreement check show a new dialog.
     */
    private fun onAgreeCancelled() {
        agreementDialog = null
    }

    /**
     * AccountCache is created on the first getHelper call, not when the fragment is constructed.
     */
    private val helperLazy = lazy { AccountCache() }

    private fun hideProgress() {
        progressHud?.dismiss()
    }

    //一键登录失败时不做处理
    private fun ignoreError(e: Throwable?) {

    }

    /**
     * Does nothing while the activity is finishing or the view is unbound. A null HUD, before
     * initViews has run, is also a no-op.
     */
    private fun showProgress() {
        if (activity.isFinishing || getBinding() == null) {
            return
        }

        progressHud?.show()
    }

    /**
     * 拉取用户信息，只拉取一次，等待登录完成
     */
    private fun fetchUserInfoOnce() {
        // The flag is set before launching and is never cleared in this class. A second success,
        // for example one-key login followed by password login, therefore never fetches user info
        // again.
        if (loginInProgress) {
            return
        }

        loginInProgress = true

        scope.launch {
            // A Success posts LOGIN_SUCCESS and then waits for member data, and a Failure posts
            // LOGIN_ERROR. Any other result type posts nothing. onReset runs in every case unless
            // one of the suspend calls throws.
            val result = LoginRepository.getUserInfo()
            if (result is ApiResult.Success) {
                LiveEventBus.get(UserEvent::class.java).post(UserEvent(UserEvent.LOGIN_SUCCESS))
                // Suspends until getMemberData returns, so onReset runs only after member data has
                // been requested and received.
                awaitLoginResult()
            }
            if (result is ApiResult.Failure) {
                LiveEventBus.get(UserEvent::class.java).post(UserEvent(UserEvent.LOGIN_ERROR))
            }
            repository.onReset()
        }
    }

    /**
     * Discards the member data result and only awaits the call.
     */
    suspend fun awaitLoginResult() {
        LoginRepository.getMemberData()
    }

    /**
     * The HUD is shown before the launch and hidden in invokeOnCompletion. That handler runs
     * whether the block completes, throws or is cancelled.
     */
    private inline fun launchWithProgress(crossinline block: suspend () -> Unit) {
        showProgress()

        scope.launch {
            block()
        }.invokeOnCompletion {
            hideProgress()
        }
    }

    /**
     * 三方登录
     *
     * @param type      三方类型
     * @param loginId   loginId
     */
    fun loginWithThirdParty(type: String, loginId: String, token: String, name: String?, avatar: String?) {
        showProgress()

        scope.launch {
            // name and avatar are passed through as they are, possibly null.
            val loginResult = PhoneBindRepository.loginWithCode(type, loginId, token, name, avatar)

            //打印期间保持调用处的日志配置
            val logConfig = LogUtils2.config
            // When logging is enabled, the current values are snapshotted under the lock, the
            // caller values are reapplied, and the result is logged. The finally block restores
            // the snapshot only if the fields still hold the caller values, so a change made
            // elsewhere during logging is kept.
            val callerOffset = logConfig.methodOffset
            val callerCount = logConfig.methodCount
            if (logConfig.isEnabled) {
                val previousOffset: Int
                val previousCount: Int
                synchronized(logConfig) {
                    previousOffset = logConfig.methodOffset
                    previousCount = logConfig.methodCount
                }
                logConfig.methodOffset = callerOffset
                logConfig.methodCount = callerCount
                try {
                    LogUtils2.log("登录结果：$loginResult")
                } finally {
                    synchronized(logConfig) {
                        if (logConfig.methodOffset == callerOffset && logConfig.methodCount == callerCount) {
                            logConfig.methodOffset = previousOffset
                            logConfig.methodCount = previousCount
                        }
                    }
                }
            }
            // Result code 2201 hands every credential to repository.onResult as a BindPhoneRequest
            // instead of fetching user info.
            if (loginResult.code == 2201) {
                repository.onResult(BindPhoneRequest(type, loginId, token, name, avatar))
            } else {
                // A message is toasted only for a Failure whose message is not blank. A Success
                // message, or a Failure with message " ", produces no toast.
                if (loginResult is ApiResult.Success) {
                    fetchUserInfoOnce()
                }
                loginResult.message?.let { msg ->
                    if (msg.isNotBlank()) {
                        if (loginResult is ApiResult.Failure) {
                            MessageBus.INSTANCE.postToastText(msg, 0, null)
                        }
                    }
                }
            }
        }.invokeOnCompletion {
            // Runs in every branch, including the 2201 handoff and cancellation. fetchUserInfoOnce
            // launches its own coroutine, so the HUD can close before user info arrives.
            hideProgress()
        }
    }

    fun loginWithPassword(name: String, psd: String) {
        showProgress()

        scope.launch {
            // The name may be a phone number or an email, since onClick validates it with
            // PhoneEmailValidator. The password is encoded by StringHelper.encode before it is
            // sent.
            val loginResult = LoginRepository
                .loginByMobilePassword(phone = name, password = StringHelper.encode(psd))
            // Unlike the third-party path, any non-null message is toasted, even a blank one and
            // even on success.
            loginResult.message?.let {
                MessageBus.INSTANCE.postToastText(it, 0, null)
            }
            //打印期间保持调用处的日志配置
            val logConfig = LogUtils2.config
            // Uses the same snapshot-and-restore logging scheme as loginWithThirdParty.
            val callerOffset = logConfig.methodOffset
            val callerCount = logConfig.methodCount
            if (logConfig.isEnabled) {
                val previousOffset: Int
                val previousCount: Int
                synchronized(logConfig) {
                    previousOffset = logConfig.methodOffset
                    previousCount = logConfig.methodCount
                }
                logConfig.methodOffset = callerOffset
                logConfig.methodCount = callerCount
                try {
                    LogUtils2.log("登录结果：$loginResult")
                } finally {
                    synchronized(logConfig) {
                        if (logConfig.methodOffset == callerOffset && logConfig.methodCount == callerCount) {
                            logConfig.methodOffset = previousOffset
                            logConfig.methodCount = previousCount
                        }
                    }
                }
            }
            if (loginResult is ApiResult.Success) {
                fetchUserInfoOnce()
            }
        }.invokeOnCompletion {
            // Hides the HUD on completion, failure or cancellation, even while fetchUserInfoOnce
            // is still running.
            hideProgress()
        }
    }

    /**
     * 是否已勾选同意协议
     */
    fun checkAgreementChecked(view: View): Boolean {
        // Returns false when the view is unbound, without showing any dialog.
        val binding = getBinding() ?: return false

        if (binding.cbLoginInfo.isChecked) {
            // The flag is persisted on the first checked pass. The application is notified only if
            // it implements LifecycleCallbacks2, and later calls skip both steps.
            if (!getHelper().isAgreePrivacyPolicy) {
                getHelper().isAgreePrivacyPolicy = true
                val application = activity.application
                if (application is LifecycleCallbacks2) {
                    application.onAgreementAccepted()
                }
            }
            return true
        }

        // A dialog is created only when none is pending, so repeated taps do not stack dialogs.
        // The method returns false until the user agrees, and agreeing replays the original click
        // on the same view.
        if (agreementDialog == null) {
            agreementDialog = UserAgreementDialog(activity)
                .setOnAgree {
                    onAgreeConfirmed(binding, view)
                }.onDismiss {
                    onAgreeCancelled()
                }.showIfNotShowing()
        }

        return false
    }

    fun getHelper(): AccountCache {
        return helperLazy.value
    }

    /**
     * Visibility of the provider rows is set from AppFeatures before the listeners are wired. The
     * UMShare config requires authorization when user info is requested.
     */
    override fun onBindRoute(binding: LoginFraBinding, route: LoginRoute) {
        //隐藏小米登录
        if (!AppFeatures.isXiaomiCached()){
            binding.llXm.visibility = View.GONE
        }

        //隐藏第三方登录
        if (AppFeatures.isPremiumUser()){
            binding.llOtherLogin.visibility = View.GONE
        }

        val config = UMShareConfig()
        config.isNeedAuthOnGetUserInfo(true)
        UMShareAPI.get(binding.root.context).setShareConfig(config)

        initViews()
    }

    private fun initViews() {
        // With no binding this returns early and leaves progressHud null, so the HUD calls stay
        // silent.
        val binding = getBinding() ?: return

        //创建对话框
        progressHud = KProgressHUD.create(activity)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(1)
            .setDimAmount(0.2f)

        //点击事件
        binding.tvLogin.setOnClickListener(this)
        // Each clickable view registers here. A click from any other id reaches onClick's else
        // branch and throws.
        binding.ivShow.setOnClickListener(this)
        binding.tvSms.setOnClickListener(this)
        binding.tvForgot.setOnClickListener(this)
        binding.llHw.setOnClickListener(this)
        binding.llWx.setOnClickListener(this)
        binding.llQq.setOnClickListener(this)
        binding.llXm.setOnClickListener(this)

        //下划线
        binding.privacyPolicy.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        // Assigning flags replaces every existing paint flag, so anti-aliasing is turned back on
        // afterwards.
        binding.privacyPolicy.paint.isAntiAlias = true
        binding.privacyPolicy.setOnClickListener(this)

        binding.userAgreement.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        binding.userAgreement.paint.isAntiAlias = true
        binding.userAgreement.setOnClickListener(this)

        // The checkbox label is built from the login_agreement string formatted with the app name.
        binding.cbLoginInfo.text =
            StringResolver2.format(R.string.login_agreement, AppInfo.getAppName())

        // The Unconfined dispatcher runs the body on the calling thread until its first
        // suspension. The one-key attempt gives up after 5000 ms, routes errors to ignoreError and
        // ignores a failed result.
        scope.launch(Dispatchers.Unconfined) {
            val oneKeyLoginManager =
                OneKeyLoginManager.obtain(activity)

            val result = oneKeyLoginManager.loginActivityWithToken(
                activity, timeout = 5000.milliseconds,
                handleException = ::ignoreError
            )

            result.onSuccess {
                fetchUserInfoOnce()
            }
        }
    }

    /**
     * Success forwards the id and token as type "xiaomi". onError is empty, so a failed manual
     * login shows nothing and never shows the HUD.
     */
    fun loginWithXiaomi() {
        LoginManager.manualLogin(
            activity,
            null,
            10103,
            object : LoginManager.LoginCallback {
                override fun onSuccess(
                    requestCode: Int,
                    provider: LoginManager.LoginProvider,
                    id: String,
                    token: String,
                    name: String?,
                    avatar: String?,
                    vararg msg: Any,
                ) {
                    showProgress()
                    loginWithThirdParty("xiaomi", id, token, name, avatar)
                }

                override fun onError(
                    requestCode: Int,
                    errorCode: Int,
                    errorMessage: String,
                    vararg extras: Any,
                ) {

                }
            },
        )
    }


    override fun getLayoutId(): Int = R.layout.login_fra

    override fun onClick(view: View) {
        // Clicks that arrive after the view is unbound are ignored.
        val binding = getBinding() ?: return

        when (view.id) {
            R.id.tv_login -> {
                // Checks run in order: agreement, empty name, name format, empty password. The
                // first failure toasts and returns. For example, a name of "  " trims to empty and
                // shows mine_name_null.
                if (checkAgreementChecked(view)) {
                    val name = binding.etName.text.toString().trim()
                    if (TextUtils.isEmpty(name)) {
                        MessageBus.INSTANCE.postToastText(getString(R.string.mine_name_null), 0, null)
                        return
                    }
                    if (!PhoneEmailValidator.isValid(name)) {
                        MessageBus.INSTANCE.postToastText(getString(R.string.mine_name_error), 0, null)
                        return
                    }

                    val psd = binding.etPsd.text.toString().trim()
                    if (TextUtils.isEmpty(psd)) {
                        MessageBus.INSTANCE.postToastText(getString(R.string.mine_psd_null), 0, null)
                        return
                    }

                    loginWithPassword(name, psd)
                }
            }

            R.id.iv_show -> {
                // Selected means the password is shown as plain text. The cursor is moved back to
                // the end of the text after each toggle.
                binding.ivShow.isSelected = !binding.ivShow.isSelected
                if (binding.ivShow.isSelected) {
                    //设置可见
                    binding.etPsd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    //设置不可见
                    binding.etPsd.transformationMethod = PasswordTransformationMethod.getInstance()
                }

                //重新设定光标位置
                binding.etPsd.setSelection(binding.etPsd.text.length)
            }

            R.id.ll_xm -> {
                loginWithXiaomi()
            }

            R.id.tv_sms -> {
                if (checkAgreementChecked(view)) {
                    val name = binding.etName.text.toString().trim()
                    // Passes the trimmed name, which may be empty, without validating it.
                    repository.onTextSubmitted(name)
                }
            }

            R.id.tv_forgot -> {
                // Unlike the login and SMS buttons, the forgot-password button skips the agreement
                // check.
                val name = binding.etName.text.toString().trim()
                repository.onTextChanged(name)
            }

            R.id.ll_hw -> {
                // Only runs the agreement check and starts no login.
                checkAgreementChecked(view)
            }

            R.id.ll_wx -> {
                if (checkAgreementChecked(view)) {
                    // Reapplies the share config before requesting platform info. Results arrive
                    // through shareAuthListener.
                    val config = UMShareConfig()
                    config.isNeedAuthOnGetUserInfo(true)
                    UMShareAPI.get(activity).setShareConfig(config)
                    UMShareAPI.get(activity).getPlatformInfo(
                        activity, SHARE_MEDIA.WEIXIN, shareAuthListener)
                }
            }

            R.id.ll_qq ->{
                if (checkAgreementChecked(view)) {
                    // Relies on the share config set in onBindRoute.
                    UMShareAPI.get(activity).getPlatformInfo(
                        activity, SHARE_MEDIA.QQ, shareAuthListener)
                }
            }
            R.id.user_agreement -> {
                // Index 0 is sent for the user agreement and index 1 for the privacy policy.
                repository.onIndexChanged(0)
            }

            R.id.privacy_policy -> {
                repository.onIndexChanged(1)
            }

            else -> throw IllegalStateException("Unexpected value: ${view.id}")
        }
    }

    /**
     * Left empty, since clicks are handled in onClick.
     */
    override fun onViewClicked() {
    }
}

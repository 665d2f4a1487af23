/*
 * Drives a screen where the user binds a phone number, optionally linked to a third-party account
 * carried by the route. When content is bound, it tries to finish at once by logging in, either
 * through one-key login or with the route's third-party token. Clicks on the two buttons validate
 * the typed number and then either request a verification code or submit the number and code. In
 * every path, the backend call is chosen by whether authName, openId and accessToken in
 * bindPhoneRequest are all non-empty. Any successful login or bind marks the phone as bound and
 * finishes with RESULT_OK.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import com.ralbenex.account.login.OneKeyLoginManager
import com.ralbenex.account.virtualfragment.BindPhoneRoute
import com.ralbenex.usercenter.R
import com.ralbenex.usercenter.databinding.ResetPhoneLayoutBinding
import com.kaopiz.kprogresshud.KProgressHUD
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds

class ResetPhoneFragment : DataBinderFragment<ResetPhoneLayoutBinding, BindPhoneRoute>(), View.OnClickListener {

    /**
     * Stays null if the fragment has no activity when the binding is created; showing and hiding
     * then do nothing.
     */
    private var progressHud: KProgressHUD? = null
    /**
     * Starts as a default instance and is replaced from the route in bindContent; sendVerifyCode
     * and bindPhone read whichever request is current.
     */
    private var bindPhoneRequest: BindPhoneRequest = BindPhoneRequest()

    override fun onBindingCreated(binding: ResetPhoneLayoutBinding) {
        super.onBindingCreated(binding)
        binding.tvStatus.setText(R.string.mine_bind_phone)
        binding.etName.setHint(R.string.mine_input_to_bind_tip)
        // Both buttons share this fragment as listener, and onClick dispatches on the view id.
        binding.tvCode.setOnClickListener(this)
        binding.tvConfirm.setOnClickListener(this)
        binding.toolbarBinding.root.setBackgroundColor(Color.WHITE)
        binding.toolbarBinding.backButton.setOnClickListener { pop() }

        // Built once per binding; the user can cancel it, and it dims the screen behind it by 0.2.
        activity?.let {
            progressHud = KProgressHUD.create(it)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.2f)
        }
    }

    override fun bindContent(binding: ResetPhoneLayoutBinding, route: BindPhoneRoute) {
        // Set before the launch below, so the coroutine and later button clicks see the route's
        // values.
        bindPhoneRequest = route.asBindPhoneRequest()

        // With no activity, nothing is attempted, because both login calls need it.
        when (val activity = activity) {
            null -> Unit
            else -> {
                // If scope is null, no automatic login runs; the empty handleException lambdas
                // mean only a success result has any effect here.
                scope?.launch {
                    val request = bindPhoneRequest
                    val platformName = request.authName
                    val openId = request.openId
                    val unionId = request.accessToken
                    val result = when {
                        // A single missing field routes to one-key login; for example, authName
                        // set but openId empty still uses one-key.
                        platformName.isNullOrEmpty() || openId.isNullOrEmpty() || unionId.isNullOrEmpty() -> {
                            val oneKeyLoginManager = OneKeyLoginManager.obtain(activity)
                            // Gives the one-key SDK five seconds to produce a result.
                            val oneKeySdkResult = oneKeyLoginManager.loginFromActivity(
                                activity = activity,
                                timeout = 5.seconds,
                                handleException = { }
                            )
                            oneKeySdkResult
                        }
                        else -> {
                            val nickName = request.userName
                            val headImgUrl = request.userAvatar
                            val oneKeyLoginManager = OneKeyLoginManager.obtain(activity)
                            // The route's accessToken travels in the slot held locally as unionId.
                            val po = AuthInfo(
                                platformName,
                                openId,
                                unionId,
                                nickName,
                                headImgUrl
                            )

                            val oneKeyApiResult = oneKeyLoginManager.loginActivityWithToken(
                                activity = activity,
                                request = po,
                                handleException = { }
                            )

                            oneKeyApiResult
                        }
                    }

                    // Failure is ignored, leaving the user on the screen to bind with a code.
                    result.onSuccess {
                        finishWithSuccess()
                    }
                }
            }
        }
    }

    override fun getLayoutRes() = R.layout.reset_phone_layout

    override fun onClick(view: View) {
        // A null binding means the view is gone, so the click is dropped.
        binding?.let {
            when (view.id) {
                R.id.tv_code -> {
                    // Trimming lets a number with stray spaces validate; an all-space entry
                    // becomes empty and gets the empty-number toast.
                    val phoneNumber = it.etName.text.toString().trim()
                    if (TextUtils.isEmpty(phoneNumber)) {
                        showToast(R.string.mine_phone_null)
                        return
                    }

                    if (PhoneNumberValidator.isValid(phoneNumber)) {
                        sendVerifyCode(phoneNumber)
                    } else {
                        showToast(R.string.mine_input_right_phone)
                    }
                }

                // Checks run in the order empty number, invalid number, empty code, so only the
                // first problem is toasted; for example, "123" with a code shows the
                // invalid-number toast.
                R.id.tv_confirm -> {
                    val name = it.etName.text.toString().trim()
                    if (TextUtils.isEmpty(name)) {
                        showToast(R.string.mine_phone_null)
                        return
                    }

                    val code = it.etCode.text.toString().trim()
                    if (PhoneNumberValidator.isValid(name)) {
                        if (TextUtils.isEmpty(code)) {
                            showToast(R.string.mine_code_null)
                        } else {
                            bindPhone(name, code)
                        }
                    } else {
                        showToast(R.string.mine_input_right_phone)
                    }
                }

                else -> throw IllegalStateException("Unexpected value: ${view.id}")
            }
        }
    }

    /**
     * 只发送验证码
     */
    private fun sendVerifyCode(phoneNumber: String) {
        // With no scope, nothing is sent and no spinner appears; dismissLoading here shows the HUD
        // before the request.
        scope?.let {
            dismissLoading()
            it.launch {
                val result = bindPhoneRequest.run {
                    // The same all-three-present rule as in bindContent picks the third-party or
                    // the normal code endpoint.
                    when {
                        (!authName.isNullOrEmpty() && !openId.isNullOrEmpty() && !accessToken.isNullOrEmpty()) -> {
                            // 使用三方登录接口发送验证码
                            val verificationCodeSender = VerificationCodeSender
                            verificationCodeSender.sendMobileCodeKind3(
                                phone = phoneNumber
                            )
                        }

                        else -> {
                            // 使用普通登录接口发送验证码
                            val verificationCodeSender = VerificationCodeSender
                            verificationCodeSender.sendMobileCodeKind1(
                                phone = phoneNumber
                            )
                        }
                    }
                }

                // Any non-blank server message is shown, whether the call succeeded or failed.
                result.message.takeIf { !it.isNullOrBlank() }?.let {
                    showToastText(it)
                }

                when (result) {
                    is ApiResult.Success -> {
                        result.data
                        // The countdown starts only on success, so after a failed send the button
                        // can be tapped again at once.
                        resetCountdown()
                    }

                    else -> {}
                }

                // Hides the HUD after both success and failure results.
                hideLoading()
            }
        }
    }

    /**
     * 启动验证码按钮的倒计时
     */
    private fun resetCountdown() {
        binding?.let {
            // Passes 60 to the helper, which drives the countdown on the code button itself.
            CountDownHelper.startCountDown(it.tvCode, 60)
        }
    }

    /**
     * 绑定手机号
     */
    private fun bindPhone(name: String, code: String) {
        scope?.let {
            dismissLoading()

            // The verification code is masked as *** in the log, while the number and the whole
            // request are logged as they are.
            logWithCallSite(
                "BindPhoneActivity",
                "resetPhone",
                "account: $name, code: ***",
                "bindPhoneRequest: $bindPhoneRequest"
            )

            it.launch {
                val result = bindPhoneRequest.run {
                    val platformName = authName
                    val openId = this.openId
                    val unionId = accessToken
                    when {
                        (!platformName.isNullOrEmpty() && !openId.isNullOrEmpty() && !unionId.isNullOrEmpty()) -> {
                            // 使用三方登录接口
                            val nickName = userName
                            val headImgUrl = userAvatar
                            val phoneBindRepository = PhoneBindRepository
                            phoneBindRepository.bindPhone(
                                loginType = platformName,
                                phone = name,
                                code = code,
                                token = openId,
                                deviceId = unionId,
                                extra3 = nickName,
                                extra2 = headImgUrl
                            )
                        }

                        else -> {
                            val accountRepository = LoginRepository
                            // Without third-party data, the bind becomes a plain login by number
                            // and code.
                            val result = accountRepository.loginByMobileCode(
                                phone = name,
                                code = code
                            )
                            result
                        }
                    }
                }

                result.message.takeIf { !it.isNullOrBlank() }?.let { toast ->
                    showToastText(toast)
                }

                // Success finishes the screen. Failure only logs code, message and error and keeps
                // the user here, since the server message was already toasted above.
                when (result) {
                    is ApiResult.Success -> {
                        result.data
                        logWithCallSite("BindPhoneActivity", "resetPhone", "bind phone success")
                        finishWithSuccess()
                    }

                    is ApiResult.Failure -> {
                        val code = result.code
                        val message = result.message
                        val error = result.error
                        logWithCallSite(
                            "BindPhoneActivity",
                            "resetPhone",
                            "bind phone error: code=$code, message=$message, error=$error"
                        )
                    }

                    else -> {}
                }

                hideLoading()
            }
        }
    }

    /**
     * 输出日志；输出期间固定日志的调用栈参数，输出后若未被他处改动则恢复原值
     */
    private fun logWithCallSite(tag: String, method: String, vararg messages: String) {
        // These first reads are the values applied during the log call; when the logger is
        // disabled, nothing is logged or changed.
        val methodCount = Logger3.settings.methodCount
        val methodOffset = Logger3.settings.methodOffset
        if (!Logger3.settings.isEnabled) {
            return
        }
        val savedMethodCount: Int
        val savedMethodOffset: Int
        // Snapshot taken under the settings lock so the finally block can restore it.
        synchronized(Logger3.settings) {
            savedMethodCount = Logger3.settings.methodCount
            savedMethodOffset = Logger3.settings.methodOffset
        }
        Logger3.settings.methodCount = methodCount
        Logger3.settings.methodOffset = methodOffset
        try {
            Logger3.log(tag, method, *messages)
        } finally {
            synchronized(Logger3.settings) {
                // Restores only when the values still match those applied here, so a change made
                // by another caller during the log call is kept.
                if (Logger3.settings.methodCount == methodCount && Logger3.settings.methodOffset == methodOffset) {
                    Logger3.settings.methodCount = savedMethodCount
                    Logger3.settings.methodOffset = savedMethodOffset
                }
            }
        }
    }

    /**
     * Called from the success paths of both bindContent and bindPhone; sets the bound flag in
     * AccountCache before finishing.
     */
    fun finishWithSuccess() {
        AccountCache.setPhoneBound(true)
        finishWithCode(Activity.RESULT_OK)
    }

    /**
     * 隐藏 loading
     */
    override fun hideLoading() {
        // Does nothing when the HUD was never created.
        progressHud?.dismiss()
    }

    /**
     * Despite its name, this shows the spinner, and only when the HUD exists and the fragment
     * still has an activity.
     */
    private fun dismissLoading() {
        if (progressHud != null && activity != null) {
            progressHud?.show()
        }
    }
}

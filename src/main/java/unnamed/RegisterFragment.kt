/*
 * Drives a registration screen where the user enters a phone or email, asks for a verification
 * code, then submits code and password. Every tap goes through onClick, which validates the fields
 * in a fixed order and hands off to sendCode or login. Both requests go through launchRequest,
 * which shows a progress HUD and runs the work on the supplied scope. Login is gated by the
 * agreement checkbox: if it is unticked a dialog appears, and agreeing replays the same click.
 * initViews, reached through onBindRoute, must run first because it creates the HUD and registers
 * every click listener.
 */
package unnamed

import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import androidx.activity.ComponentActivity
import com.ralbenex.account.fragment.UserAgreementDialog
import com.ralbenex.account.virtualfragment.RegisterRoute
import com.ralbenex.codeutils.AiEffectProcessor
import com.ralbenex.usercenter.R
import com.ralbenex.usercenter.databinding.RegisterFraBinding
import com.kaopiz.kprogresshud.KProgressHUD
import com.ralbenex.commont.liveeventbus.MessageBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The activity supplies the HUD context, the application and the finishing state; scope runs every
 * request; linkNavigator handles going back and switching to the agreement or privacy page.
 */
class RegisterFragment(
    private val activity: ComponentActivity,
    private val scope: CoroutineScope,
    private val linkNavigator: ControlCallbacks
) : DataBinderVirtualFragment<RegisterFraBinding, RegisterRoute>(),
    View.OnClickListener {
    override fun getActivity(): ComponentActivity = activity

    override fun onBindRoute(binding: RegisterFraBinding, route: RegisterRoute) {
        initViews()
    }

    override fun getLayoutId(): Int = R.layout.register_fra

    override fun onViewClicked() {}

    //region click
    private var progressHud: KProgressHUD? = null
    private var agreementDialog: UserAgreementDialog? = null
    /**
     * AccountCache is built on first access, which only happens when ensureAgreedAndCheck reads or
     * writes the agreement flag.
     */
    private val lazyHelper = lazy { AccountCache() }

    private val helper: AccountCache
        get() = lazyHelper.value

    private fun sendCode(mobile: String) {
        // 发送验证码
        launchRequest({
            // Any non-blank server message is toasted whether the call succeeded or not, but the
            // countdown starts only on ApiResult.Success.
            val result = VerificationCodeSender.sendMobileCodeKind3(
                phone = mobile
            )
            if (!result.message.isNullOrBlank()) {
                MessageBus.INSTANCE.postToastText(result.message, 0, null)
            }
            if (result is ApiResult.Success) {
                onCodeSent()
            }
        }, onError = ::onRequestError)
    }

    fun login(name: String, code: String, psd: String) {
        launchRequest({
            // The password goes through StringHelper.encode before sending; name and code are sent
            // as already trimmed by onClick.
            val result = PhoneBindRepository.loginWithPassword(
                name = name,
                password = StringHelper.encode(psd),
                code = code
            )
            if (!result.message.isNullOrBlank()) {
                MessageBus.INSTANCE.postToastText(result.message, 0, null)
            }
            if (result is ApiResult.Success) {
                // runCatching keeps a failure while clearing focus from blocking the navigation
                // below; the Result is only written to the log.
                val clearResult = runCatching { clearInputFocus() }
                val methodCount = LogUtils2.config.methodCount
                val methodOffset = LogUtils2.config.methodOffset
                if (LogUtils2.config.isEnabled) {
                    // pin the log settings for this entry and restore the previous ones afterwards
                    val (previousCount, previousOffset) = synchronized(LogUtils2.config) {
                        LogUtils2.config.methodCount to LogUtils2.config.methodOffset
                    }
                    LogUtils2.config.methodCount = methodCount
                    LogUtils2.config.methodOffset = methodOffset
                    try {
                        LogUtils2.d2("RegisterFragment", "register onSuccess clearFocus result=$clearResult")
                    } finally {
                        synchronized(LogUtils2.config) {
                            // Restores only if the config still holds the values set here, so a
                            // change made meanwhile by another caller is not overwritten.
                            if (LogUtils2.config.methodCount == methodCount && LogUtils2.config.methodOffset == methodOffset) {
                                LogUtils2.config.methodCount = previousCount
                                LogUtils2.config.methodOffset = previousOffset
                            }
                        }
                    }
                }
                // Leaves the screen after a successful login, whether or not logging was enabled.
                linkNavigator.onBack()
            }
        }, onError = ::onRequestError)
    }

    override fun onClick(v: View) {
        // Without a binding the click is ignored.
        val binder = getBinding() ?: return
        when (v.id) {
            R.id.tv_code -> {
                val mobile = binder.etName.text.toString().trim()
                if (TextUtils.isEmpty(mobile)) {
                    MessageBus.INSTANCE.postToastText(getString(R.string.mine_name_null), 0, null)
                    return
                } else if (!PhoneEmailValidator.isValid(mobile)) {
                    MessageBus.INSTANCE.postToastText(getString(R.string.mine_name_error), 0, null)
                    return
                } else {
                    sendCode(mobile)
                }
            }

            R.id.tv_login -> {
                // Checks run as agreement, name empty, name format, code, then password; the first
                // failure toasts and stops. With an empty name and an empty code, only the name
                // message appears.
                if (ensureAgreedAndCheck(v)) {
                    val mobile = binder.etName.text.toString().trim()
                    if (TextUtils.isEmpty(mobile)) {
                        MessageBus.INSTANCE.postToastText(getString(R.string.mine_name_null), 0, null)
                        return
                    } else if (!PhoneEmailValidator.isValid(mobile)) {
                        MessageBus.INSTANCE.postToastText(getString(R.string.mine_name_error), 0, null)
                        return
                    }

                    val code = binder.etCode.text.toString().trim()
                    if (TextUtils.isEmpty(code)) {
                        MessageBus.INSTANCE.postToastText(getString(R.string.mine_code_null), 0, null)
                        return
                    }

                    val psd = binder.etPsd.text.toString().trim()
                    if (TextUtils.isEmpty(psd)) {
                        MessageBus.INSTANCE.postToastText(getString(R.string.mine_psd_null), 0, null)
                        return
                    }

                    login(mobile, code, psd)
                }
            }

            // Index 0 opens the user agreement and index 1 the privacy policy through the
            // navigator. Any other view with this listener reaches the else branch and throws.
            R.id.user_agreement -> linkNavigator.onIndexChanged(0)
            R.id.privacy_policy -> linkNavigator.onIndexChanged(1)
            else -> throw IllegalStateException("Unexpected value: ${v.id}")
        }
    }

    /**
     * Returns true only when the box is ticked; the agreement is then recorded once and the
     * application is notified if it implements LifecycleCallbacks2. Otherwise the dialog is offered
     * and the click stops.
     */
    private fun ensureAgreedAndCheck(triggerView: View): Boolean {
        val binder = getBinding() ?: return false
        if (binder.cbLoginInfo.isChecked) {
            if (!helper.isAgreePrivacyPolicy) {
                helper.isAgreePrivacyPolicy = true
                if (activity.application is LifecycleCallbacks2) {
                    (activity.application as LifecycleCallbacks2).onAgreementAccepted()
                }
            }
            return true
        }

        // A dialog is built only when none is pending, so repeated taps do not stack dialogs;
        // agree and dismiss both reset the field to null.
        if (agreementDialog == null) {
            agreementDialog = UserAgreementDialog(activity)
                .setOnAgree { onAgreementAccepted(binder, triggerView) }
                .onDismiss { onAgreementDismissed() }
                .showIfNotShowing()
        }
        return false
    }

    private fun onAgreementAccepted(binder: RegisterFraBinding, triggerView: View) {
        // The guard makes the replay happen at most once; if the box was ticked in the meantime,
        // nothing is done.
        if (!binder.cbLoginInfo.isChecked) {
            binder.cbLoginInfo.isChecked = true
            agreementDialog = null
            // Replays the original tap. The box is now ticked, so ensureAgreedAndCheck returns
            // true, records the agreement and validation runs as usual.
            onClick(triggerView)
        }
    }

    private fun onAgreementDismissed() {
        agreementDialog = null
    }

    /**
     * Returns the result of the last clearFocus call, or null when the binding is gone.
     */
    private fun clearInputFocus(): Unit? {
        getBinding()?.etName?.clearFocus()
        getBinding()?.etCode?.clearFocus()
        return getBinding()?.etPsd?.clearFocus()
    }

    private fun onCodeSent() {
        startCountdown()
    }

    private fun startCountdown() {
        val codeView = getBinding()?.tvCode ?: return
        // Hands the code view and 60 to CountDownHelper once a code has been sent.
        CountDownHelper.startCountDown(codeView, 60)
    }

    /**
     * The throwable is not inspected; every completion just hides the HUD.
     */
    private fun onRequestError(throwable: Throwable?) {
        hideProgress()
    }

    private fun launchRequest(
        block: suspend CoroutineScope.() -> Unit,
        onError: (Throwable?) -> Unit
    ) {
        showProgress()
        // invokeOnCompletion calls the handler on every completion, with null after normal
        // completion and the cause after failure or cancellation, so the HUD is hidden after
        // success too.
        scope.launch(block = block).invokeOnCompletion(onError)
    }

    private fun showProgress() {
        // Skips showing while the activity is finishing or the view is unbound.
        if (activity.isFinishing || getBinding() == null) {
            return
        }
        // Nothing appears before initViews has created the HUD, because the field is still null.
        progressHud?.show()
    }

    private fun hideProgress() {
        progressHud?.dismiss()
    }

    private fun initViews() {
        // The HUD is built once and reused when the route is bound again.
        if (progressHud == null) {
            progressHud = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.2f)
        }

        val binder = getBinding() ?: return
        binder.tvCode.setOnClickListener(this)

        binder.tvLogin.setOnClickListener(this)

        // Assigning flags replaces every existing paint flag with underline only, which is why
        // anti-aliasing is switched back on next.
        binder.privacyPolicy.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        binder.privacyPolicy.paint.isAntiAlias = true
        binder.privacyPolicy.setOnClickListener(this)

        binder.userAgreement.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        binder.userAgreement.paint.isAntiAlias = true
        binder.userAgreement.setOnClickListener(this)

        // The checkbox label is the agreement format string filled with the app version name.
        binder.cbLoginInfo.text = StringResolver2.format(R.string.login_agreement, AiEffectProcessor.getVersionName())

    }

    //endregion
}

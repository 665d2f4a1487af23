/*
 * Runs a phone-number login screen: the user requests a verification code for the entered number,
 * then logs in with the number and that code. onClick validates the input and calls
 * sendVerificationCode or loginWithCode. Each of these runs its request inside withProgress, which
 * shows the HUD, launches the work on the fragment's scope and hides the HUD when the coroutine
 * ends. progressHud is built in onBindingCreated, so a request started before that shows no HUD.
 * bindContent pre-fills the number field from the route.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import com.ralbenex.account.virtualfragment.PhoneLoginRoute
import com.ralbenex.accountaervice.moudle.LoginData
import com.ralbenex.usercenter.R
import com.ralbenex.usercenter.databinding.PhoneLoginLayoutBinding
import com.kaopiz.kprogresshud.KProgressHUD
import kotlinx.coroutines.launch

class PhoneLoginFragment : DataBinderFragment<PhoneLoginLayoutBinding, PhoneLoginRoute>(), View.OnClickListener {

    override fun getLayoutRes(): Int {
        return R.layout.phone_login_layout
    }

    /**
     * Stays null if there was no activity when the binding was created, which turns showProgress
     * and hideProgress into no-ops.
     */
    @JvmField
    var progressHud: KProgressHUD? = null

    override fun onBindingCreated(binding: PhoneLoginLayoutBinding) {
        binding.toolbar.root.setBackgroundColor(Color.WHITE)
        binding.toolbar.backButton.setOnClickListener { pop() }
        // The HUD is cancellable, but dismissing it does not cancel the launched coroutine, and
        // hideProgress still runs when that coroutine completes.
        activity?.let {
            progressHud = KProgressHUD.create(it)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.2f)
        }
        // All three views share onClick, which dispatches on the view id.
        binding.tvCode.setOnClickListener(this)
        binding.tvLogin.setOnClickListener(this)
        binding.tvNameLogin.setOnClickListener(this)
    }

    private fun onCodeSent() {
        binding?.tvCode?.let {
            // Only reached after a successful code request, so a failed request leaves the button
            // usable at once.
            CountDownHelper.startCountDown(it, 60)
        }
    }

    fun sendVerificationCode(phone: String) {
        withProgress {
            val result = VerificationCodeSender.sendMobileCodeKind1(phone = phone)
            if (result is ApiResult.Success) {
                onCodeSent()
            }
            // Offset and depth are read before the enabled check and outside the lock. If another
            // thread sets offset from 3 to 5 in between, the snapshot saves 5, logging runs with
            // 3, and 5 is restored only if the value is still 3.
            val offset = Logger.state().getOffset()
            val depth = Logger.state().getDepth()
            if (Logger.state().isEnabled()) {
                val savedOffset: Int
                val savedDepth: Int
                synchronized(Logger.state()) {
                    savedOffset = Logger.state().getOffset()
                    savedDepth = Logger.state().getDepth()
                }
                // Log with the values read above, then restore the earlier ones unless they changed meanwhile
                Logger.state().setOffset(offset)
                Logger.state().setDepth(depth)
                try {
                    Logger.log("获取验证码结果：$result")
                } finally {
                    synchronized(Logger.state()) {
                        if (Logger.state().getOffset() == offset && Logger.state().getDepth() == depth) {
                            Logger.state().setOffset(savedOffset)
                            Logger.state().setDepth(savedDepth)
                        }
                    }
                }
            }
            // The message is shown for both success and failure; a null or empty message shows
            // nothing.
            showMessage(result.message)
        }
    }

    fun loginWithCode(phone: String, code: String) {
        withProgress {
            val result = LoginRepository.loginByMobileCode(phone = phone, code = code)
            val offset = Logger.state().getOffset()
            val depth = Logger.state().getDepth()
            if (Logger.state().isEnabled()) {
                val savedOffset: Int
                val savedDepth: Int
                synchronized(Logger.state()) {
                    savedOffset = Logger.state().getOffset()
                    savedDepth = Logger.state().getDepth()
                }
                // Log with the values read above, then restore the earlier ones unless they changed meanwhile
                Logger.state().setOffset(offset)
                Logger.state().setDepth(depth)
                try {
                    Logger.log("登录结果：$result")
                } finally {
                    synchronized(Logger.state()) {
                        if (Logger.state().getOffset() == offset && Logger.state().getDepth() == depth) {
                            Logger.state().setOffset(savedOffset)
                            Logger.state().setDepth(savedDepth)
                        }
                    }
                }
            }
            // The message is shown before finishing, so a success toast still appears as the
            // screen closes.
            showMessage(result.message)
            if (result is ApiResult.Success) {
                val data: LoginData = result.data
                // Only a success finishes the screen; on failure it stays open so the user can
                // retry.
                finishWithCode(Activity.RESULT_OK)
            }
        }
    }

    override fun bindContent(binding: PhoneLoginLayoutBinding, route: PhoneLoginRoute) {
        val phoneNumber = route.phoneNumber
        // The empty check runs first, so the validator never sees null or an empty string.
        if (!phoneNumber.isNullOrEmpty() && PhoneNumberValidator.isValid(phoneNumber)) {
            binding.etName.setText(phoneNumber)
        }
    }

    /**
     * Skips the HUD once the view binding is gone. hideProgress has no such check, so dismiss can
     * still run later.
     */
    private fun showProgress() {
        if (binding != null) {
            progressHud?.show()
        }
    }

    private fun hideProgress() {
        progressHud?.dismiss()
    }

    private fun showMessage(message: String?) {
        // TextUtils.isEmpty is true for both null and "", so neither case shows a toast.
        if (TextUtils.isEmpty(message)) return
        showToastText(message)
    }

    /**
     * The suppression lets this public inline function call the private showProgress and
     * hideProgress.
     */
    @Suppress("NON_PUBLIC_CALL_FROM_PUBLIC_INLINE")
    inline fun withProgress(crossinline block: suspend () -> Unit) {
        // Without a scope, the block is dropped silently: no HUD, no request, no message.
        val scope = scope ?: return
        showProgress()
        // invokeOnCompletion fires on normal completion, failure or cancellation, so the HUD is
        // hidden in every case.
        scope.launch { block() }.invokeOnCompletion { hideProgress() }
    }

    override fun onClick(v: View) {
        val binding = binding ?: return
        when (v.id) {
            R.id.tv_code -> {
                // Trimming first means spaces around the number do not fail validation.
                val name = binding.etName.text.toString().trim()
                if (!PhoneNumberValidator.isValid(name)) {
                    showMessage(getString2(R.string.mine_name_error))
                    return
                }
                sendVerificationCode(name)
            }
            R.id.tv_login -> {
                val name = binding.etName.text.toString().trim()
                if (!PhoneNumberValidator.isValid(name)) {
                    showMessage(getString2(R.string.mine_name_error))
                    return
                }
                val code = binding.etCode.text.toString().trim()
                // The code is checked only for emptiness; its format is left to the server
                // response.
                if (TextUtils.isEmpty(code)) {
                    showMessage(getString2(R.string.mine_code_null))
                    return
                }
                loginWithCode(name, code)
            }
            R.id.tv_name_login -> {
                // Leaves this screen by popping the fragment.
                pop()
            }
            else -> throw RuntimeException("Unexpected value: ${v.id}")
        }
    }
}

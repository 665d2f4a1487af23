/*
 * Drives a password-reset screen for an account given as either a phone number or an email
 * address. bindContent reads the account from the route and closes the screen if it is empty or
 * matches neither format. Otherwise it stores the kind in isPhone and adjusts the labels to match.
 * The click handler checks the edited field again before it requests a verification code or
 * submits the new password. Both requests run in scope, show the shared progress HUD first and
 * dismiss it when they end. A sent code starts a 60-second countdown on the code button, and a
 * successful reset finishes with RESULT_OK.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import com.ralbenex.account.activity.ForgetContract
import com.ralbenex.account.virtualfragment.ForgetPhoneRoute
import com.ralbenex.usercenter.R
import com.ralbenex.usercenter.databinding.ForgetPhoneLayoutBinding
import com.kaopiz.kprogresshud.KProgressHUD
import kotlinx.coroutines.launch

class ForgetPhoneFragment : DataBinderFragment<ForgetPhoneLayoutBinding, ForgetPhoneRoute>(),View.OnClickListener {

    /**
     * Set once in bindContent, it picks the phone or email branch for validation, error messages
     * and the endpoint called. It stays false if bindContent pops early, so the email branch is
     * the default.
     */
    private var isPhone = false
    /**
     * Stays null when no activity is attached at binding time; show and dismiss use safe calls, so
     * they then do nothing.
     */
    private var progressHud: KProgressHUD? = null

    override fun getLayoutRes() = R.layout.forget_phone_layout

    companion object {
        const val PHOTO_OR_EMAIL_KEY = "photo_or_email"

        /**
         * Like any registerForActivityResult call, this must run before the activity is started.
         * The launcher takes a String input and delivers a Boolean? result through ForgetContract.
         */
        @Suppress("unused")
        fun registerForResult(
            activity: ComponentActivity,
            callback: ActivityResultCallback<Boolean?>,
        ): ActivityResultLauncher<String> = activity.registerForActivityResult(ForgetContract(), callback)
    }

    override fun onBindingCreated(binding: ForgetPhoneLayoutBinding) {
        super.onBindingCreated(binding)
        binding.toolbar.root.setBackgroundColor(Color.WHITE)
        binding.toolbar.backButton.setOnClickListener { pop() }

        // The HUD is cancellable and dims the background by 0.2; it is built once here and reused
        // by every request.
        activity?.let {
            progressHud = KProgressHUD.create(it)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.2f)
        }
        // Both buttons share onClick and are told apart by view id; any other id reaching onClick
        // throws.
        binding.tvCode.setOnClickListener(this)
        binding.tvConfirm.setOnClickListener(this)
    }

    override fun bindContent(binding: ForgetPhoneLayoutBinding, route: ForgetPhoneRoute) {
        val name = route.phoneNumber
        if (TextUtils.isEmpty(name)) {
            pop()
        } else {
            // Phone is tested first, so a value valid as both is treated as a phone; email is only
            // tried when the phone check fails.
            val isPhoneNumber = PhoneEmailValidator.isValidPhone(name)
            // If the phone number is invalid, continue check the email format,
            // or redirect back to the previous screen.
            val isEmail = if (!isPhoneNumber) PhoneEmailValidator.isValidEmail(name) else false
            if (!isPhoneNumber && !isEmail) {
                pop()
            } else {
                isPhone = isPhoneNumber
                binding.etName.setText(name)
                if (isPhoneNumber) {
                    binding.tvInfo.setText(R.string.mine_verify_phone)
                    binding.etName.setHint(R.string.mine_input_phone)
                } else {
                    binding.tvInfo.setText(R.string.mine_verify_email)
                    binding.etName.setHint(R.string.mine_input_email)
                }
            }
        }
    }

    override fun onClick(view: View) {
        // Clicks after the binding is gone are ignored.
        val binding = binding ?: return

        when(view.id) {
            R.id.tv_code -> {
            // The field is prefilled but editable, so it is validated again against the kind fixed
            // in bindContent. For example, an email typed into a phone screen gets the "right
            // phone" message.
            val name = binding.etName.text.toString().trim()
            if (TextUtils.isEmpty(name)) {
                showMessage(getString2(if (isPhone) R.string.mine_phone_null else R.string.mine_email_null))
            } else if (isPhone) {
                if (PhoneEmailValidator.isValidPhone(name)) sendVerifyCode(name) else {
                    showMessage(getString2(R.string.mine_input_right_phone))
                }
            } else if (PhoneEmailValidator.isValidEmail(name)) sendVerifyCode(name) else {
                showMessage(getString2(R.string.mine_input_right_email))
            }
            }
            R.id.tv_confirm -> {
                val account = binding.etName.text.toString().trim()
                if (TextUtils.isEmpty(account)) {
                    showMessage(getString2(if (isPhone) R.string.mine_phone_null else R.string.mine_email_null))
                } else {
                    // Code and password are only trimmed here; their emptiness is checked in
                    // submitReset.
                    val code = binding.etCode.text.toString().trim()
                    val psd = binding.etPsd.text.toString().trim()
                    if (isPhone) {
                        if (PhoneEmailValidator.isValidPhone(account)) submitReset(account, code, psd) else {
                            showMessage(getString2(R.string.mine_input_right_phone))
                        }
                    } else if (PhoneEmailValidator.isValidEmail(account)) submitReset(account, code, psd) else {
                        showMessage(getString2(R.string.mine_input_right_email))
                    }
                }
            }
            else -> error("Unexpected value: " + view.id)
        }
    }

    private fun sendVerifyCode(account: String) {
        // Without a scope the method returns before showing progress, so the HUD is never left
        // showing.
        val scope = scope ?: return
        showProgress()
        scope.launch {
                val sendResult = if (isPhone){
                    VerificationCodeSender.sendMobileCodeKind1(phone = account)
                }else{
                    VerificationCodeSender.sendEmailCodeKind3(account)
                }

                // Any non-blank server message is shown whether the call succeeded or failed.
                val serverMessage = sendResult.message
                if (!serverMessage.isNullOrBlank()) {
                    showMessage(serverMessage)
                }
                // The countdown starts only on success, so a failed send leaves the code button
                // usable.
                if (sendResult is ApiResult.Success) {
                    sendResult.data
                    startCountdown()
                }

        }.invokeOnCompletion {
                // Runs when the coroutine completes normally, fails or is cancelled, so the HUD is
                // always dismissed after it was shown.
                dismissProgress()
        }
    }


    fun submitReset(account: String, code: String, newPassword: String) {
        // The code is checked before the password, so only the first missing field is reported.
        if (TextUtils.isEmpty(code)) {
            showMessage(getString2(R.string.mine_code_null))
        } else if (TextUtils.isEmpty(newPassword)) {
            showMessage(getString2(R.string.mine_psd_null))
        } else {
            resetPasswordRequest(account, code, newPassword)
        }
    }

    fun resetPasswordRequest(account: String, code: String, newPassword: String) {
        val scope = scope ?: return
        showProgress()
        scope.launch {
                // The password is passed through StringHelper.encode before either endpoint sees
                // it; the raw text is never sent.
                val hashedPassword = StringHelper.encode(newPassword)
                val result = if (isPhone)
                    LoginRepository.changePasswordByMobile(phone = account, newPassword = hashedPassword, code = code)
                else
                    LoginRepository.changePasswordByEmail(account, hashedPassword, code)

                val serverMessage = result.message
                if (!serverMessage.isNullOrBlank()) {
                    showMessage(serverMessage)
                }

                if (result is ApiResult.Success) {
                    result.data
                    // Only a successful reset ends the screen; on failure the user stays to retry.
                    finishWithCode(Activity.RESULT_OK)
                }
            }.invokeOnCompletion {
                dismissProgress()
            }
    }

    private fun showProgress() {
        // Progress is shown only while both the binding and the activity exist.
        if (binding != null) {
            val context = activity
            if (context != null) {
                progressHud?.show()
            }
        }
    }

    private fun dismissProgress() {
        progressHud?.dismiss()
    }

    private fun showMessage(message: String) {
        showToastText(message)
    }

    private fun startCountdown() {
        val binding = binding ?: return
        // Hands tvCode and 60 to CountDownHelper, which drives the resend countdown on that
        // button.
        CountDownHelper.startCountDown(binding.tvCode, 60)
    }
}

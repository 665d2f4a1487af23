/*
 * Fragment screen that binds a phone number to the account, or changes it, using an SMS code.
 * bindContent reads the route's edit flag, which picks the strings shown and the backend calls
 * made by sendCode and resetPhone. In bind mode it also tries a one-key login at once and finishes
 * with RESULT_OK if that succeeds. The code and confirm clicks check the input, then run requests
 * through launchRequest, which shows a progress HUD until the coroutine ends. A successful code
 * send locks the code button for a 60-second countdown.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import com.ralbenex.account.base.BaseToolBarFragment
import com.ralbenex.account.login.OneKeyLoginManager
import com.ralbenex.account.virtualfragment.ResetPhoneRoute
import com.ralbenex.usercenter.R
import com.ralbenex.usercenter.databinding.ResetPhoneLayoutBinding
import com.kaopiz.kprogresshud.KProgressHUD
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ResetPhoneActivity : BaseToolBarFragment<ResetPhoneLayoutBinding, ResetPhoneRoute>(), View.OnClickListener {

    private var editMode = false

    private var progressHud: KProgressHUD? = null

    private fun initViews(rootBinding: ResetPhoneLayoutBinding) {
        rootBinding.toolbarBinding.rootLayout.setBackgroundColor(Color.WHITE)
        activity?.let {
            // The HUD exists only if the fragment had an activity at this point; otherwise
            // progressHud stays null and showing or dismissing progress does nothing.
            progressHud = KProgressHUD.create(it)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.2f)
        }
        rootBinding.tvCode.setOnClickListener(this)
        rootBinding.tvConfirm.setOnClickListener(this)
    }

    override fun onBindingCreated(rootBinding: ResetPhoneLayoutBinding) {
        super.onBindingCreated(rootBinding)
        bindToolbar(rootBinding.toolbarBinding)
        initViews(rootBinding)
    }

    override fun bindContent(
        rootBinding: ResetPhoneLayoutBinding,
        contentRoute: ResetPhoneRoute
    ) {
        editMode = contentRoute.isEdit
        rootBinding.tvStatus.setText(
            if (editMode) R.string.mine_edit_phone else R.string.mine_bind_phone,
        )

        rootBinding.etName.setHint(
            if (editMode) R.string.mine_input_to_phone_tip else R.string.mine_input_to_bind_tip,
        )
        if(!editMode){
            // If there is no activity or scope, the one-key attempt is skipped and the user is
            // left with the manual form.
            val activity = activity ?: return
            val scope = scope ?: return
            scope.launch{
                val manager = OneKeyLoginManager.obtain(activity)
                val result = manager.loginFromActivity(activity){}
                // Only success closes the screen; on failure the user stays here to enter the
                // phone and code by hand.
                if(result.isSuccess){
                    finishWithResult()
                }
            }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.reset_phone_layout
    }

    override fun onClick(v: View) {

        val binding = binding ?: return
        when (v.id) {
            R.id.tv_code -> {
                val mobile = binding.etName.text.toString().trim()
                // The blank check runs before the format check, so empty input gets its own
                // message instead of the invalid-number one.
                if (TextUtils.isEmpty(mobile)) {
                    showToast(getString2(R.string.mine_phone_null))
                    return
                }
                if (PhoneNumberValidator.isValid(mobile)) {
                    sendCode(mobile)
                } else {
                    showToast(getString2(R.string.mine_input_right_phone))
                }
            }

            R.id.tv_confirm -> {
                val phone = binding.etName.text.toString().trim()
                if (TextUtils.isEmpty(phone)) {
                    showToast(getString2(R.string.mine_phone_null))
                    return
                }
                val code = binding.etCode.text.toString().trim()
                // The phone format is checked before the code, so a bad number reports the phone
                // error even when the code field is empty too.
                if (PhoneNumberValidator.isValid(phone)) {
                    if (TextUtils.isEmpty(code)) {
                        showToast(getString2(R.string.mine_code_null))
                        return
                    }
                    resetPhone(phone, code)
                } else {
                    showToast(getString2(R.string.mine_input_right_phone))
                }
            }
        }
    }

    private fun sendCode(mobile: String) = launchRequest {
        val result = when {
            editMode -> {
                VerificationCodeSender
                    .sendMobileCodeKind2(phone = mobile)
            }

            else -> {
                VerificationCodeSender
                    .sendMobileCodeKind1(phone = mobile)
            }
        }

        // Any non-blank server message is shown whether the call succeeded or failed; only an
        // ApiResult.Success starts the countdown.
        result.message?.takeIf { it.isNotBlank() }?.let(::showToast)
        if (result is ApiResult.Success) {
            startCountdown()
        }
    }

    private fun resetPhone(phone: String, code: String) {
        // Applies the current method count/offset for this log call and restores the previous values afterwards
        val methodCount = Logger3.config.methodCount
        val methodOffset = Logger3.config.methodOffset
        if (Logger3.config.isEnabled) {
            val savedCount: Int
            val savedOffset: Int
            synchronized(Logger3.config) {
                savedCount = Logger3.config.methodCount
                savedOffset = Logger3.config.methodOffset
            }
            Logger3.config.methodCount = methodCount
            Logger3.config.methodOffset = methodOffset
            try {
                Logger3.e("ResetPhoneActivity", "resetPhone: account = $phone, edit = $editMode")
            } finally {
                synchronized(Logger3.config) {
                    // The saved values go back only if the config still holds the values this call
                    // set, so a change made elsewhere in the meantime is not overwritten.
                    if (Logger3.config.methodCount == methodCount && Logger3.config.methodOffset == methodOffset) {
                        Logger3.config.methodCount = savedCount
                        Logger3.config.methodOffset = savedOffset
                    }
                }
            }
        }
        launchRequest {
            // Edit mode checks the code for the new number; bind mode binds the number using the
            // code.
            val result = if (editMode) {
                LoginRepository.verifyMobileCode(phone = phone, code = code)
            } else {
                LoginRepository.bindPhoneByCode(phone = phone, code = code)
            }
            result.message?.takeIf { it.isNotBlank() }?.let(::showToast)
            if (result is ApiResult.Success) {
                finishWithResult()
            }
        }
    }

    private fun finishWithResult() {
        finishWithCode(Activity.RESULT_OK)
    }

    private fun startCountdown() {
        val binding = binding ?: return
        val scope = scope ?: return
        binding.tvCode.isEnabled = false
        // The countdown uses wall-clock time rather than counting loop passes, so a late resume
        // does not lengthen it: at 2.3 s elapsed the division gives 2 and the label shows "58s".
        val startTime = System.currentTimeMillis()
        scope.launch {
            while (isActive) {
                val elapsedTime = (System.currentTimeMillis() - startTime) / 1000
                if (elapsedTime >= 60) {
                    break
                }
                binding.tvCode.text = "${60 - elapsedTime}s"
                // If the scope is cancelled during this delay, the cancellation exception ends the
                // coroutine and the button reset below does not run.
                delay(1000L)
            }
            binding.tvCode.text = getString2(R.string.mine_get_code)
            binding.tvCode.isEnabled = true
        }
    }

    private fun dismissProgress() {
        progressHud?.dismiss()
    }

    private fun showProgress() {
        // Progress is shown only while the view binding exists.
        binding?.let {
            progressHud?.show()
        }
    }


    private fun launchRequest(block: suspend CoroutineScope.() -> Unit) {
        // With no scope, neither the progress nor the request starts.
        val scope = scope ?: return
        showProgress()
        // invokeOnCompletion runs when the job completes normally, fails or is cancelled, so the
        // HUD is dismissed however the request ends.
        scope.launch(block = block).invokeOnCompletion { dismissProgress() }
    }
}

/*
 * Binds a phone number to the current account, returning a Boolean result to callers through
 * BindPhoneContract launchers. onInitUI copies optional third-party auth extras into
 * bindPhoneRequest and immediately starts a one-key login. It uses the token-based login when the
 * auth name, open id and access token are all non-empty, and the default login otherwise. The user
 * can also enter a phone number, request a code, and confirm. Those two network calls choose their
 * backend by the same three-field check and show a progress HUD while they run. Any successful
 * path goes through finishWithSuccess, which marks the phone as bound, sets RESULT_OK and closes
 * the screen.
 */
package com.ralbenex.account.activity

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.ralbenex.account.login.OneKeyLoginManager
import com.ralbenex.commont.base.activity.BaseViewDataBindingActivity
import com.ralbenex.usercenter.R
import com.ralbenex.usercenter.databinding.ResetPhoneLayoutBinding
import com.kaopiz.kprogresshud.KProgressHUD
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.launch
import unnamed.AccountCache
import unnamed.ApiResult
import unnamed.AuthInfo
import unnamed.BindPhoneRequest
import unnamed.CountDownHelper
import unnamed.LoginRepository
import unnamed.PhoneEmailValidator
import unnamed.VerificationCodeSender
import unnamed.Logger3
import unnamed.PhoneBindRepository

class BindPhoneActivity : BaseViewDataBindingActivity<ResetPhoneLayoutBinding>(), View.OnClickListener {
    /**
     * Stays null until onInitUI builds it, so showProgress and hideProgress both tolerate the null
     * case.
     */
    private var progressHud: KProgressHUD? = null
    /**
     * Replaced in onInitUI from intent extras; every later coroutine reads this field to choose
     * between the third-party and default backends.
     */
    private var bindPhoneRequest: BindPhoneRequest = BindPhoneRequest()

    companion object {
        // Intent extra keys read in onInitUI; an absent key yields a null field in
        // bindPhoneRequest.
        const val AUTH_NAME = "auth_name"
        const val OPEN_ID = "open_id"
        const val ACCESS_TOKEN = "access_token"
        const val USER_NAME = "user_name"
        const val USER_AVATAR = "user_avatar"
        private const val TAG = "BindPhoneActivity"
        
        // registerForActivityResult must be called before the activity reaches STARTED, so callers
        // should create this launcher during initialization; the callback receives the contract's
        // Boolean output.
        fun createLauncher(
            activity: ComponentActivity,
            callback: ActivityResultCallback<Boolean>
        ): ActivityResultLauncher<BindPhoneRequest> {
            return activity.registerForActivityResult(
                BindPhoneContract(),
                callback
            )
        }
        
        // Same as createLauncher but scoped to a fragment, with the same rule that registration
        // must happen before the fragment is started.
        fun createFragmentLauncher(
            fragment: Fragment,
            callback: ActivityResultCallback<Boolean>
        ): ActivityResultLauncher<BindPhoneRequest> {
            return fragment.registerForActivityResult(
                BindPhoneContract(),
                callback
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.reset_phone_layout
    }

    override fun onInitUI(savedInstanceState: Bundle?) {
        val authName = intent?.getStringExtra(AUTH_NAME)
        val openId = intent?.getStringExtra(OPEN_ID)
        val accessToken = intent?.getStringExtra(ACCESS_TOKEN)
        val userName = intent?.getStringExtra(USER_NAME)
        val userAvatar = intent?.getStringExtra(USER_AVATAR)
        
        // Rebuilt on every onInitUI call, so it always reflects the current intent's extras.
        bindPhoneRequest = BindPhoneRequest(
            authName = authName,
            openId = openId,
            accessToken = accessToken,
            userName = userName,
            userAvatar = userAvatar,
        )
        
        applyWindowInsets(getBinding(), false)
        getBinding().toolbarBinding.rootLayout.setBackgroundColor(Color.WHITE)
        getBinding().toolbarBinding.backButton.setOnClickListener {
            onBackPressed()
        }

        // Cancellable, so the user can dismiss it with back while a request is still running; the
        // request itself keeps going.
        progressHud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(1)
            .setDimAmount(0.2f)

        getBinding().tvStatus.setText(com.ralbenex.usercenter.R.string.mine_bind_phone)
        getBinding().etName.setHint(com.ralbenex.usercenter.R.string.mine_input_to_bind_tip)

        getBinding().tvCode.setOnClickListener(this)
        getBinding().tvConfirm.setOnClickListener(this)

        // 启动登录流程
        lifecycleScope.launch {
            val request = bindPhoneRequest
            val requestAuthName = request.authName
            val requestOpenId = request.openId
            val requestAccessToken = request.accessToken
            // Any single empty field selects the default login; for example authName "x" with an
            // empty openId still takes this branch.
            if (requestAuthName.isNullOrEmpty() || requestOpenId.isNullOrEmpty() || requestAccessToken.isNullOrEmpty()) {
                // 使用默认认证
                val result = OneKeyLoginManager.obtain(this@BindPhoneActivity)
                    .loginFromActivity(
                        activity = this@BindPhoneActivity,
                        timeout = 5.seconds,
                    ) { }

                // Only success is acted on; on failure the screen stays open so the user can bind
                // by phone and code instead.
                result.onSuccess {
                    // 登录成功,执行最终操作
                    finishWithSuccess()
                }
            } else {
                val requestUserName = request.userName
                val requestUserAvatar = request.userAvatar

                // 使用自定义认证
                val result = OneKeyLoginManager.obtain(this@BindPhoneActivity)
                    .loginActivityWithToken(
                        activity = this@BindPhoneActivity,
                        request = AuthInfo(
                            authName = requestAuthName,
                            openId = requestOpenId,
                            accessToken = requestAccessToken,
                            userName = requestUserName,
                            userAvatar = requestUserAvatar
                        ),
                    ) { }

                // As in the default branch, a failed token login leaves the activity open for
                // manual binding.
                result.onSuccess { loginData ->
                    // 登录成功,执行最终操作
                    finishWithSuccess()
                }
            }
        }
    }
    
    private fun hideProgress() {
        progressHud?.dismiss()
    }

    override fun getPageTitle(): String {
        return "绑定手机号"
    }

    /**
     * Only tvCode and tvConfirm are registered with this listener in onInitUI, so those are the
     * only ids expected here.
     */
    override fun onClick(v: View) {
        when (v.id) {
            com.ralbenex.usercenter.R.id.tv_code -> {
                // Trimmed first, so input of only spaces counts as empty and shows the empty-phone
                // toast.
                val phone = getBinding().etName.text.toString().trim()
                if (TextUtils.isEmpty(phone)) {
                    showToast(com.ralbenex.usercenter.R.string.mine_phone_null)
                    return
                }
                if (PhoneEmailValidator.isValid(phone)) {
                    sendVerificationCode(phone)
                } else {
                    showToast(com.ralbenex.usercenter.R.string.mine_input_right_phone)
                }
            }
            com.ralbenex.usercenter.R.id.tv_confirm -> {
                val phone = getBinding().etName.text.toString().trim()
                if (TextUtils.isEmpty(phone)) {
                    showToast(com.ralbenex.usercenter.R.string.mine_phone_null)
                    return
                }

                val code = getBinding().etCode.text.toString().trim()
                // The phone format is checked before the code, so an invalid phone reports the
                // phone error even when the code is blank.
                if (PhoneEmailValidator.isValid(phone)) {
                    if (TextUtils.isEmpty(code)) {
                        showToast(com.ralbenex.usercenter.R.string.mine_code_null)
                        return
                    }
                    bindPhone(phone, code)
                } else {
                    showToast(com.ralbenex.usercenter.R.string.mine_input_right_phone)
                }
            }
            else -> throw IllegalStateException("Unexpected value: " + v.id)
        }
    }

    private fun sendVerificationCode(phone: String) {
        // Shown before the coroutine starts; hideProgress at its end runs after either result, but
        // not if the coroutine is cancelled or a call throws.
        showProgress()
        
        lifecycleScope.launch {
            val request = bindPhoneRequest
            val authName = request.authName
            val openId = request.openId
            val accessToken = request.accessToken
            
            // Uses the same all-three-non-empty rule as onInitUI, so the code kind matches the
            // login path that was attempted.
            val result = if (!authName.isNullOrEmpty() && 
                            !openId.isNullOrEmpty() && 
                            !accessToken.isNullOrEmpty()) {
                val userName = request.userName
                val userAvatar = request.userAvatar
                VerificationCodeSender.sendMobileCodeKind3(
                    phone = phone
                )
            } else {
                VerificationCodeSender.sendMobileCodeKind1(
                    phone = phone
                )
            }
            
            // Any non-blank server message is shown, on success as well as failure.
            result.message?.let { message ->
                if (message.isNotBlank()) {
                    showToast(message)
                }
            }
            
            // The resend countdown starts only after a successful send, so after a failure the
            // user can tap again at once.
            if (result is ApiResult.Success) {
                val response = result.data
                startCountdown()
            }
            
            hideProgress()
        }
    }

    private fun bindPhone(account: String, code: String) {
        showProgress()
        
        logWithCallerInfo {
            Logger3.log(TAG, "resetPhone", "account: $account")
        }
        
        lifecycleScope.launch {
            val request = bindPhoneRequest
            val authName = request.authName
            val openId = request.openId
            val accessToken = request.accessToken
            
            // Uses the same three-field rule as sendVerificationCode, so code and bind requests go
            // to matching backends.
            val result = if (!authName.isNullOrEmpty() &&
                            !openId.isNullOrEmpty() &&
                            !accessToken.isNullOrEmpty()) {
                val userName = request.userName
                val userAvatar = request.userAvatar
                PhoneBindRepository.bindPhone(
                    loginType = authName,
                    phone = account,
                    code = code,
                    token = openId,
                    deviceId = accessToken,
                    extra3 = userName,
                    extra2 = userAvatar
                )
            } else {
                LoginRepository.bindPhoneByCode(
                    phone = account,
                    code = code
                )
            }
            
            result.message?.let { message ->
                if (message.isNotBlank()) {
                    showToast(message)
                }
            }
            
            // Success closes the screen with RESULT_OK; a failure is only logged, leaving the form
            // open for a retry; any other result does nothing.
            when (result) {
                is ApiResult.Success -> {
                    val response = result.data
                    logWithCallerInfo {
                        Logger3.log(TAG, "resetPhone", "bind phone success")
                    }
                    finishWithSuccess()
                }
                is ApiResult.Failure -> {
                    val errorCode = result.code
                    val errorMessage = result.message
                    val throwable = result.error
                    logWithCallerInfo {
                        Logger3.log(TAG, "resetPhone", "bind phone error: code=$errorCode, message=$errorMessage, error=$throwable")
                    }
                }
                else -> {}
            }
            
            // Called even after finishWithSuccess so the HUD is dismissed while the activity is
            // finishing.
            hideProgress()
        }
    }

    // 日志输出期间暂时固定调用栈设置,结束后若未被改动则恢复
    private inline fun logWithCallerInfo(log: () -> Unit) {
        // Captures depth and offset before the enabled check; when logging is disabled the lambda
        // is never invoked at all.
        val config = Logger3.config
        val depth = config.stackDepth
        val offset = config.stackOffset
        if (config.isEnabled) {
            val previousDepth: Int
            val previousOffset: Int
            // Read under the config lock; these match the captured values unless another thread
            // changed them between the two reads.
            synchronized(config) {
                previousDepth = config.stackDepth
                previousOffset = config.stackOffset
            }
            // Writes the snapshot back so the log call sees those values even if another thread
            // changed them just before.
            config.stackDepth = depth
            config.stackOffset = offset
            try {
                log()
            } finally {
                synchronized(config) {
                    // Restores only when no one else changed the settings during log(); for
                    // example, if another thread set depth from 3 to 5 meanwhile, 5 is kept.
                    if (config.stackDepth == depth && config.stackOffset == offset) {
                        config.stackDepth = previousDepth
                        config.stackOffset = previousOffset
                    }
                }
            }
        }
    }

    private fun showProgress() {
        // Skips showing when the activity is finishing, since a dialog cannot be shown on a
        // closing window.
        if (progressHud != null && !isFinishing) {
            progressHud?.show()
        }
    }
    
    private fun startCountdown() {
        // Passes this activity so the helper can tie the countdown on tvCode to its lifecycle.
        CountDownHelper.startCountDown(getBinding().tvCode, 60, this)
    }
    
    private fun finishWithSuccess() {
        // The cache flag is set before the result and finish, so the caller's callback sees the
        // account already marked as bound.
        AccountCache.setPhoneBound(true)
        setResult(RESULT_OK)
        finish()
    }
}

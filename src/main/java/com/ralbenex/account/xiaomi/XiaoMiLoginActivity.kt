/*
 * Runs a Xiaomi third-party sign-in and reports a boolean outcome to the caller as RESULT_OK or
 * RESULT_CANCELED. Without the purchase-prepare extra it starts runLoginFlow at once; with the
 * extra it first shows an agreement screen, and login starts from there. runLoginFlow gets an auth
 * session, then either logs in directly or checks the current account's Xiaomi binding, asking the
 * user before it switches accounts. A server code of 2201 turns into BindPhoneException, which
 * opens the bind-phone screen, and that screen's result decides the outcome. Every path ends in
 * setResult, which hides the progress HUD and finishes the activity.
 */
package com.ralbenex.account.xiaomi

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.IntentCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.ralbenex.account.activity.BindPhoneActivity
import com.ralbenex.account.activity.UserAgreeActivity
import com.ralbenex.accountaervice.moudle.BindData
import com.ralbenex.accountaervice.moudle.LoginData
import com.ralbenex.commont.dialog.DialogBuildFactory
import com.ralbenex.usercenter.R
import com.ralbenex.usercenter.databinding.LoginXiaomiBinding
import com.kaopiz.kprogresshud.KProgressHUD
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.yokeyword.fragmentation.SupportActivity
import unnamed.ApiResult
import unnamed.BindPhoneRequest
import unnamed.LogUtils2
import unnamed.LoginAgreementBinder
import unnamed.LoginManager
import unnamed.LoginRepository
import unnamed.LoginSuccess
import unnamed.PhoneBindRepository
import unnamed.ResultFilters
import unnamed.StringResolver2
import unnamed.SwitchAccountDialog
import unnamed.ToastUtils
import unnamed.VipManager
import unnamed.errorCodeOrNull
import unnamed.errorMessageOrNull
import unnamed.startBindPhone
import unnamed.throwIfFailure

class XiaoMiLoginActivity : SupportActivity() {

    /**
     * Carries the Xiaomi credentials and profile needed to open the bind-phone screen.
     * runLoginFlow catches it and routes it to launchBindPhone instead of treating it as a
     * failure.
     */
    class BindPhoneException(
        val accountId: String,
        val accountToken: String,
        val nickName: String? = null,
        val avatarUrl: String? = null,
        msg: String? = null
    ) : Exception(msg ?: "请先绑定手机号") {
        /**
         * Prints only the message, so logging the exception leaves out the account id and token.
         */
        override fun toString(): String {
            return "BindPhoneException(message=$message)"
        }
    }


    /**
     * Created in onCreate before any login coroutine starts, because showProgress and hideProgress
     * use it without a check.
     */
    private lateinit var kProgressHUD: KProgressHUD

    /**
     * Registered in onCreate, since the Activity Result API only allows registration before the
     * activity reaches STARTED.
     */
    private lateinit var bindPhoneLauncher: ActivityResultLauncher<BindPhoneRequest>

    companion object LoginLauncherFactory {
        const val PURCHASE_PREPARE_EXTRA = "XIAOMI_PURCHASE_PREPARE_KEY"

        // Registers XiaoMiLoginContracts on the fragment, so like any result registration it must
        // run before the fragment is started. The callback receives the boolean outcome that
        // setResult reports.
        fun registerLoginLauncher(
            fragment: Fragment,
            callback: ActivityResultCallback<Boolean>
        ): ActivityResultLauncher<Unit> {
            return fragment.registerForActivityResult(XiaoMiLoginContracts(), callback)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // A refused bind (ack false) signs the session out again, because loginAndBind has already
        // signed out the previous account before the bind was needed.
        bindPhoneLauncher = BindPhoneActivity.createLauncher(this) { ack ->
            if (!ack) {
                VipManager.getInstance().signOut()
            }
            setResult(ack)
        }

        // The HUD can be cancelled by the user, but that only closes the spinner and does not stop
        // the login coroutine.
        kProgressHUD = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(1)
            .setDimAmount(0.2f)

        val extra = IntentCompat.getParcelableExtra(intent, PURCHASE_PREPARE_EXTRA, XiaoMiPurchasePrepareRequest::class.java)

        // No extra means no agreement step, so login starts straight away and no layout is set.
        if (extra == null) {
            lifecycleScope.launch {
                runLoginFlow()
            }
            return
        }

        val prepareBinding = LoginXiaomiBinding.inflate(layoutInflater)
        setContentView(prepareBinding.root)

        // Hidden so the agreement screen offers only the Xiaomi path.
        prepareBinding.otherLoginWay.visibility = View.GONE


        // The callbacks given here build its dialogs, start runLoginFlow, open the user agreement,
        // or finish the activity.
        LoginAgreementBinder(
            prepareBinding,
            { DialogBuildFactory(this) },
            {
                lifecycleScope.launch {
                    runLoginFlow()
                }
            },
            {},
            { UserAgreeActivity.startUserAgreement(this) },
            { finish() }
        )

        // With edge-to-edge drawing on, the root is padded by the system bar insets so that
        // content is not drawn under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(prepareBinding.root) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
    }

    private fun hideProgress() {
        kProgressHUD.dismiss()
    }

    /**
     * Skipped while the activity is finishing, so the dialog is not shown on a window that is
     * going away.
     */
    private fun showProgress() {
        if (!isFinishing) {
            kProgressHUD.show()
        }
    }

    private fun finishWithSuccess() {
        setResult(true)
    }

    /**
     * Refreshes member data through LoginRepository.getMemberData() and only then finishes, so the
     * caller sees the updated membership after RESULT_OK.
     */
    fun finishAfterSignOut() {
        lifecycleScope.launch {
            LoginRepository.getMemberData()
            finish()
        }
    }

    /**
     * The result code is set before finishing so the caller receives it. On success, finishing
     * waits for the member-data refresh; on failure it happens at once.
     */
    private fun setResult(success: Boolean) {
        hideProgress()
        setResult(if (success) Activity.RESULT_OK else Activity.RESULT_CANCELED)

        if (success) {
            finishAfterSignOut()
        } else {
            finish()
        }
    }

    fun launchBindPhone(uid: String, sessionId: String, nickName: String?, headImg: String? = null) {
        bindPhoneLauncher.startBindPhone("xiaomi", uid, sessionId, nickName, headImg)
    }

    /**
     * Binds the Xiaomi identity to the account that is already signed in, rather than logging in
     * as a new one.
     */
    private suspend fun loginWithXiaomi(uid: String, sessionId: String): ApiResult<Unit> {
        return LoginRepository.bindThirdParty(uid, sessionId, "xiaomi")
    }

    /**
     * The dialog runs on the main dispatcher. A failed dialog result counts as declined (false).
     */
    private suspend fun showSwitchAccountDialog(message: String): Boolean {
        return withContext(Dispatchers.Main) {
            SwitchAccountDialog(this@XiaoMiLoginActivity)
                .showForResult(message)
                .getOrDefault(false)
        }
    }

    /**
     * An account already bound to Xiaomi goes through the conflict check; otherwise binding is
     * attempted. Either path returns null on success or an error message.
     */
    private suspend fun resolveBinding(data: BindData, login: LoginSuccess): String? {
        return if (data.isBindXiaomi) {
            handleBindConflict(data, login)
        } else {
            fetchLoginResult(login)
        }
    }

    /**
     * A Failure from getBindData or a non-null message from resolveBinding is thrown as a plain
     * Exception, which runLoginFlow turns into a toast and a cancelled result.
     */
    private suspend fun checkBindingFlow(login: LoginSuccess) {
        val errorMessage = when (val result = LoginRepository.getBindData()) {
            is ApiResult.Success -> resolveBinding(result.data, login)
            is ApiResult.Failure -> result.message
        }

        if (errorMessage != null) {
            throw Exception(errorMessage)
        }
    }

    private suspend fun handleBindConflict(data: BindData, login: LoginSuccess): String? {
        // Already bound to this same Xiaomi openID: nothing more to do.
        if (data.openIdXiaomi == login.openID) return null

        val message = StringResolver2.resolve(this, R.string.xiaomi_account_conflict_2)
        val ack = showSwitchAccountDialog(message)

        // Declining keeps the current account and returns a fixed message, which ends the flow as
        // a failure.
        if (!ack) {
            return "账号已绑定其他小米账号"
        }

        loginAndBind(login)
        return null
    }

    /**
     * Signs the current account out first and then logs in with the Xiaomi identity. Code 2201
     * means a phone number must be bound, so the credentials are thrown inside BindPhoneException;
     * any other failure is thrown by throwIfFailure.
     */
    private suspend fun loginAndBind(login: LoginSuccess) {
        VipManager.getInstance().signOut()
        // headImg fills the fourth parameter, secondUid, by position.
        val result = requestLoginData(
            login.openID,
            login.sessionId,
            login.nickName,
            login.headImg
        )

        if (result.code == 2201) {
            throw BindPhoneException(
                login.openID,
                login.sessionId,
                login.nickName,
                login.headImg,
                msg = "请先绑定手机号"
            )
        } else {
            result.throwIfFailure()
        }
    }

    private suspend fun fetchLoginResult(login: LoginSuccess): String? {
        val result = loginWithXiaomi(login.openID, login.sessionId)

        // Error code 1019 is the one case treated as a binding conflict: the user may switch to
        // the Xiaomi account instead of binding it.
        if (result.errorCodeOrNull() == 1019) {
            val message = StringResolver2.resolve(this, R.string.xiaomi_account_conflict_1)
            val ack = showSwitchAccountDialog(message)

            if (!ack) {
                return result.errorMessageOrNull()
            }

            loginAndBind(login)
            return null
        }

        // Any other result hands back its error message.
        return result.errorMessageOrNull()
    }

    /**
     * Logs the failure, toasts the message when there is one, and ends with RESULT_CANCELED.
     */
    fun onLoginFailed(message: String? = null) {
        val stackOffset = LogUtils2.config().stackOffset()
        // Log at priority 4 from this call site, then restore the logger's previous settings
        if (LogUtils2.config().isEnabled()) {
            val savedOffset: Int
            val savedPriority: Int
            // Offset and priority are read together under the config lock so that the saved pair
            // belongs to one moment.
            synchronized(LogUtils2.config()) {
                savedOffset = LogUtils2.config().stackOffset()
                savedPriority = LogUtils2.config().priority()
            }
            LogUtils2.config().setStackOffset(stackOffset)
            LogUtils2.config().setPriority(4)
            try {
                LogUtils2.print("XiaoMiLoginActivity", "login failed: $message")
            } finally {
                synchronized(LogUtils2.config()) {
                    // Restores the old settings only if they still hold this call's values, so
                    // settings made by another caller in the meantime are not overwritten.
                    if (LogUtils2.config().stackOffset() == stackOffset && LogUtils2.config().priority() == 4) {
                        LogUtils2.config().setStackOffset(savedOffset)
                        LogUtils2.config().setPriority(savedPriority)
                    }
                }
            }
        }
        message?.let { ToastUtils.show(this, it, Toast.LENGTH_SHORT) }
        setResult(false)
    }

    /**
     * Starts the manual Xiaomi login and returns the session only on success. Any other result is
     * logged with its cause and gives null.
     */
    private suspend fun fetchAuthSession(): LoginSuccess? {
        val loginResult = LoginManager.manualLoginSuspend(this, 10103)
        val login = ResultFilters.asSuccess(loginResult)
        if (login == null) {
            val stackOffset = LogUtils2.config().stackOffset()
            val priority = LogUtils2.config().priority()
            // Log from this call site, then restore the logger's previous settings
            if (LogUtils2.config().isEnabled()) {
                val savedOffset: Int
                val savedPriority: Int
                synchronized(LogUtils2.config()) {
                    savedOffset = LogUtils2.config().stackOffset()
                    savedPriority = LogUtils2.config().priority()
                }
                LogUtils2.config().setStackOffset(stackOffset)
                LogUtils2.config().setPriority(priority)
                try {
                    LogUtils2.printWithCause("XiaoMiLoginActivity", "login failed", loginResult)
                } finally {
                    synchronized(LogUtils2.config()) {
                        if (LogUtils2.config().stackOffset() == stackOffset && LogUtils2.config().priority() == priority) {
                            LogUtils2.config().setStackOffset(savedOffset)
                            LogUtils2.config().setPriority(savedPriority)
                        }
                    }
                }
            }
        }
        return login
    }

    private suspend fun requestLoginData(
        uid: String,
        sessionId: String,
        nikeName: String?,
        secondUid: String? = null,
    ): ApiResult<LoginData> {
        return PhoneBindRepository.loginWithXiaomi(uid, sessionId, nikeName, secondUid)
    }

    /**
     * Drives the whole login. Progress is shown first and hidden in finally on every exit,
     * including a rethrown cancellation.
     */
    private suspend fun runLoginFlow() {
        showProgress()
        try {
            val login = fetchAuthSession()

            if (login == null) {
                onLoginFailed()
                return
            }

            // With no available VIP session, the flow logs in with Xiaomi directly; with one, it
            // checks and resolves that account's Xiaomi binding first.
            if (!VipManager.getInstance().isAvailable()) {
                loginAndBind(login)
            } else {
                checkBindingFlow(login)
            }

            // Reached only when no step threw.
            finishWithSuccess()

        } catch (e: CancellationException) {
            // Rethrown so that cancelling the coroutine, for example when lifecycleScope ends with
            // the activity, is not reported as a login failure.
            throw e
        } catch (e: Exception) {
            val stackOffset = LogUtils2.config().stackOffset()
            val priority = LogUtils2.config().priority()
            // Log from this call site, then restore the logger's previous settings
            if (LogUtils2.config().isEnabled()) {
                val savedOffset: Int
                val savedPriority: Int
                synchronized(LogUtils2.config()) {
                    savedOffset = LogUtils2.config().stackOffset()
                    savedPriority = LogUtils2.config().priority()
                }
                LogUtils2.config().setStackOffset(stackOffset)
                LogUtils2.config().setPriority(priority)
                try {
                    LogUtils2.printWithCause("XiaoMiLoginActivity", "Login error", e)
                } finally {
                    synchronized(LogUtils2.config()) {
                        if (LogUtils2.config().stackOffset() == stackOffset && LogUtils2.config().priority() == priority) {
                            LogUtils2.config().setStackOffset(savedOffset)
                            LogUtils2.config().setPriority(savedPriority)
                        }
                    }
                }
            }
            // A bind-phone requirement hands off to the bind-phone screen, whose callback later
            // sets the result. Every other exception ends the activity as a failure with its
            // message.
            if (e is BindPhoneException) {
                launchBindPhone(e.accountId, e.accountToken, e.nickName, e.avatarUrl)
            } else {
                onLoginFailed(e.message)
            }
        } finally {
            hideProgress()
        }
    }

}

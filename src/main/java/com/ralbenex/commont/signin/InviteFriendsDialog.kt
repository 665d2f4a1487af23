/*
 * Drives the invite-friends step of sign-in. initView sizes the window and shows the finished or
 * unfinished state, based on SignInConfig.inviteFriendsFinished. The main button has two paths. If
 * the step is finished, it renews sign-in. Otherwise it opens an invite intent and waits for the
 * activity to resume again, and counts that return as a completed invite. The job field holds that
 * waiting coroutine, and cancel() stops it before the dialog closes.
 */
package com.ralbenex.commont.signin

import android.content.DialogInterface
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.ralbenex.commont.R
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.dialog.BaseDialog
import com.ralbenex.commont.databinding.DialogInviteFriendsBinding
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import unnamed.AppFeatures
import unnamed.DensityUtils2
import unnamed.InviteIntentHelper
import unnamed.LogUtils2
import unnamed.SignInConfig
import unnamed.SignInManager
import unnamed.StringResolver2

class InviteFriendsDialog(
    private val activity: AppCompatActivity,
    cancelable: Boolean = false,
    cancelListener: DialogInterface.OnCancelListener? = null
) : BaseDialog<DialogInviteFriendsBinding>(activity, cancelable, cancelListener) {

    /**
     * The coroutine started by onNowClick that waits for the user to come back from the invite. It
     * is null when nothing is waiting, and it is cancelled on relaunch and on cancel.
     */
    private var job: Job? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_invite_friends
    }

    override fun initView() {
        window?.let { window ->
            var wlp = window.attributes
            if (wlp == null) {
                wlp = WindowManager.LayoutParams()
            }
            // The width is fixed at 338 dp, converted to pixels for the current screen density.
            wlp.width = DensityUtils2.dpToPx(context, 338f)
            window.attributes = wlp
        }

        binding.close.setOnClickListener { onCloseClick(it) }
        binding.now.setOnClickListener { onNowClick(it) }

        // Hidden first, because only the finished branch hands this view to
        // SignInManager.updateRenewTip.
        binding.bottomTipTwo.visibility = View.GONE

        if (SignInConfig.inviteFriendsFinished) {
            binding.now.setText(R.string.claim_now)
            binding.stateValue.setText(R.string.invite_friends_state_finished)
            SignInManager.updateRenewTip(false, binding.bottomTipTwo)
        } else {
            binding.now.setText(R.string.invite_now)
            binding.stateValue.setText(R.string.invite_friends_state_unfinished)
        }

        binding.bottomTipOne.setText(StringResolver2.formatString(R.string.sign_in_free_tip, SignInConfig.freeTrialDays))
        binding.stateTitle.setText(StringResolver2.formatString(R.string.invite_friends_state_title, SignInConfig.freeTrialDays))
    }

    override fun show() {
        // In a debuggable build, completion is cleared on every show, so the invite must be done
        // again.
        if (AppFeatures.debuggable) {
            // 重置流程
            SignInConfig.inviteFriendsFinished = false
        }

        super.show()
    }

    override fun cancel() {
        // Stops any pending wait, so a later resume can no longer mark the invite finished or
        // touch this dialog's views.
        job?.cancel()
        job = null

        super.cancel()
    }

    private fun onCloseClick(v: View) {
        if (BaseActivity.isFastClick()) return

        cancel()
    }


    private fun renewSignIn() {
        // Runs in the activity's scope rather than in job, so cancelling the dialog does not stop
        // a renewal already started. The dialog closes only when renewal returns true.
        activity.lifecycleScope.launch {
            val ret = SignInManager.renewSignIn(activity)
            if (ret) {
                this@InviteFriendsDialog.cancel()
            }
        }
    }

    /**
     * Returns true only when an intent is built, resolvable and started. An exception is logged
     * and gives false, so onNowClick does not wait.
     */
    private fun launchInviteIntent(): Boolean {
        try {
            val intent = InviteIntentHelper.buildIntent()
            if (InviteIntentHelper.isResolvable(intent)) {
                activity.startActivity(intent)
                return true
            }

        } catch (e: Exception) {
            LogUtils2.e2("test_", e)
        }
        return false
    }

    private fun onNowClick(v: View) {
        if (BaseActivity.isFastClick()) return

        // A finished invite skips the intent and goes straight to renewal.
        if (SignInConfig.inviteFriendsFinished) {
            renewSignIn()
            return
        }

        // Cancels any earlier wait, so two coroutines cannot each count the same return.
        job?.cancel()
        job = activity.lifecycleScope.launch {
            val ret = launchInviteIntent()
            if (!ret) return@launch

            // repeatOnLifecycle runs the block at once if the activity is still resumed, and skip
            // discards that first run. For example, on a click the block runs and skip becomes
            // false. Leaving for the invite app cancels the block. Coming back runs it again and
            // marks the invite finished.
            var skip = true
            //注册监听，回到前台，认为真实触发了邀请事件
            activity.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                LogUtils2.e2("test_", skip)
                if (skip) {
                    //第一次进入
                    skip = false
                    return@repeatOnLifecycle
                }
                try {
                    SignInConfig.inviteFriendsFinished = true
                    binding.stateValue.setText(R.string.invite_friends_state_finished)
                    binding.now.setText(R.string.claim_now)
                    SignInManager.updateRenewTip(false, binding.bottomTipTwo)
                    renewSignIn()
                } catch (e: Exception) {
                    // Cancellation is rethrown so it still propagates. Other errors are ignored,
                    // and the wait still ends below.
                    if (e is CancellationException) throw e
                }

                // Ends this run, then cancels the outer job so repeatOnLifecycle no longer fires
                // on later resumes. renewSignIn runs in the activity scope, so it is unaffected.
                this.cancel()

                job?.cancel()
                job = null
            }
        }

    }

}

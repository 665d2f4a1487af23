/*
 * Runs a verification-code countdown on a TextView with a lifecycle-aware timer kept in the view's
 * tag. startCountDown cancels any timer already stored there, starts a new one whose ticks call
 * showRemainingSeconds and whose finish calls resetCodeView, and disables the view meanwhile.
 * Calls belong on the main thread.
 */
package unnamed

import android.widget.TextView
import androidx.annotation.MainThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.ralbenex.account.utils.LifecycleCountDownTimer
import com.ralbenex.usercenter.R

object CountDownHelper {

    fun showRemainingSeconds(
        view: TextView,
        ms: Long
    ) {
        // Integer division truncates, so 59,999 ms displays as "59s".
        val s = ms / 1000
        view.text = String.format("%ss", s)
    }

    @MainThread
    fun startCountDown(view: TextView, seconds: Int = 60, owner: LifecycleOwner = checkNotNull(
        view.findViewTreeLifecycleOwner()
    )) {
        val lifecycle = owner.lifecycle
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) return
        // 取出旧计时器并释放绑定
        (view.getTag(R.id.verification_code_count_down_timer) as? LifecycleCountDownTimer)?.let {
            // The old timer is detached and cancelled so it cannot keep writing to this view.
            it.unbindOwner()
            it.cancel()
        }

        // 创建生命周期友好的倒计时
        val timer = LifecycleCountDownTimer(
            seconds * 1_000L,
            1_000L,
            { millisUntilFinished -> showRemainingSeconds(view, millisUntilFinished) },
            { resetCodeView(view) }
        )

        view.isEnabled = false
        view.setTag(R.id.verification_code_count_down_timer, timer)
        lifecycle.addObserver(timer)
    }

    private fun resetCodeView(view: TextView) {
        view.text = view.context.getString(R.string.mine_get_code)
        view.isEnabled = true
        // Clearing the tag means the next start finds no previous timer to cancel.
        view.setTag(R.id.verification_code_count_down_timer, null)
    }
}

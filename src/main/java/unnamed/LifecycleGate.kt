package unnamed

import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * 权益验证封装：已具备权益时直接执行，否则在页面生命周期协程中调用[MembershipChecker.requestAccess]，通过后执行。
 */
fun launchWhenAllowed(
    accountService: MembershipChecker,
    activity: ComponentActivity,
    onAllowed: () -> Unit,
) {
    if (accountService.hasAccess()) {
        onAllowed()
        return
    }

    // onAllowed runs only if requestAccess returns true; lifecycleScope cancels this when the
    // activity is destroyed.
    activity.lifecycleScope.launch {
        if (accountService.requestAccess(activity)) {
            onAllowed()
        }
    }
}

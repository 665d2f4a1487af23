package unnamed

import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * 权益验证封装：已具备权益时直接执行，否则在页面生命周期协程中调用[MembershipChecker.isAllowed]，通过后执行。
 */
fun launchWhenAllowed(
    accountService: MembershipChecker,
    activity: ComponentActivity,
    onAllowed: () -> Unit,
) {
    if (accountService.isVip()) {
        onAllowed()
        return
    }

    // onAllowed runs only if isAllowed returns true; lifecycleScope cancels this when the
    // activity is destroyed.
    activity.lifecycleScope.launch {
        if (accountService.isAllowed(activity)) {
            onAllowed()
        }
    }
}

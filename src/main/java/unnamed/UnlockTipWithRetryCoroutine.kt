/*
 * Shows the tip dialog, clears isLoading on retry or while loading, checks the network, then
 * builds a generate action for the style. The action runs at once, or inside RetryLoopSuspend with
 * loadTip when an unlock is needed.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import com.telsatec.aicore.dialog.GoTipDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

suspend fun UnlockTipWithRetryCoroutine(
    context: Context,
    retry: Boolean,
    hairGenerator: HairGenerator,
    hairStyle: HairResult?,
    scope: LifecycleCoroutineScope,
    onStart: (Job?) -> Unit,
    onError: (Throwable?) -> Unit,
    isSomething: () -> Boolean,
    loadTip: suspend (scene: Int) -> Boolean
) {
    // Go on only when the tip dialog is confirmed; a failing dialog does not block.
    if (!try {
            GoTipDialog(context).showForResult(!VipManager.getInstance().isVip()).getOrDefault(false)
        } catch (e: Exception) {
            true
        }) return
    
    if (retry || hairGenerator.isLoading) {
        hairGenerator.isLoading = false
    }
    if (!hairGenerator.isNetworkReady(hairStyle)) return
    
    // Built before the decision so the same action serves both the direct call and the retry loop.
    val generate = LaunchAction(
        scope = scope,
        style = hairStyle,
        onStart = onStart,
        onComplete = onError,
        enabled = true,
        generator = hairGenerator,
        target = hairGenerator
    )
    // retry forces an unlock whenever the style is not generating and isSomething() holds;
    // otherwise isBusyFlag or generationCount <= 0 decides.
    val needUnlock = if (hairStyle == null || !hairStyle.isGenerating) {
        when {
            !isSomething() -> false
            retry -> true
            else -> {
                if (hairStyle != null) hairStyle.isBusyFlag
                else hairGenerator.generationCount <= 0
            }
        }
    } else false
    if (!needUnlock) {
        generate()
    } else {
        scope.launch {
            RetryLoopSuspend(generate, enabled = retry, onChanged = loadTip, generator = hairGenerator)
        }
    }
}

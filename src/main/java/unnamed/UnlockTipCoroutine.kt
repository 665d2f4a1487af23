/*
 * Starts hair generation for a style after the network check, putting uncached styles through the
 * tip dialog first. When a tip is needed, generation waits for loadTip(26) and checkNoError to
 * succeed.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import com.telsatec.aicore.dialog.GoTipDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

suspend fun UnlockTipCoroutine(
    hairStyle: HairResult?,
    context: Context,
    hairGenerator: HairGenerator,
    scope: LifecycleCoroutineScope,
    onStart: (Job?) -> Unit,
    onError: (Throwable?) -> Unit,
    isSomething: () -> Boolean,
    loadTip: suspend (scene: Int) -> Boolean
) {
    if (!hairStyle!!.isCached()) {
        // Go on only when the tip dialog is confirmed; a failing dialog does not block.
        if (!try {
                GoTipDialog(context).showForResult(!VipManager.getInstance().isVip()).getOrDefault(false)
            } catch (e: Exception) {
                true
            }) return
    }
    
    if (!hairGenerator.isNetworkReady(hairStyle)) return
    
    fun launchGenerate() {
        // onStart gets the job only for an uncached style; a cached one reports null.
        val keepJob = !hairStyle.isCached()
        scope.launch {
            val hairGeneratorState = hairGenerator.generateAndShow(hairStyle, false)
            if (hairGeneratorState >= 0) {
                scope.launch { hairGenerator.scrollToItem(hairGeneratorState) }
            }
        }.apply {
            onStart(if (keepJob) this else null)
            // The completion handler gets null on normal completion, else the cause.
            invokeOnCompletion(onError)
        }
    }
    
    // A tip is needed only if the style is not generating and isSomething() holds; then
    // isBusyFlag, or with no style generationCount <= 0, decides.
    val needTip = if (hairStyle == null || !hairStyle.isGenerating) {
        when {
            !isSomething() -> false
            else -> {
                if (hairStyle != null) hairStyle.isBusyFlag
                else hairGenerator.generationCount <= 0
            }
        }
    } else false
    if (!needTip) launchGenerate()
    else scope.launch { if (loadTip(26) && hairGenerator.checkNoError()) launchGenerate() }
}

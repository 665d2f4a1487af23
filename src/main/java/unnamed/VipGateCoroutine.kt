/*
 * Shows a tip dialog and, when it returns true, starts a hair-style generation on the lifecycle
 * scope; if the dialog throws, the flow continues anyway. After isLoading is cleared and the
 * network check passes, the launched job goes to onJob and its completion cause goes to onError.
 * When the style is missing or uncached and isFree returns true, confirm(25) and checkNoError must
 * both succeed before generation starts.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import com.ralbenex.commont.unlock.dialog.ComposeResultDialog
import com.telsatec.aicore.dialog.GoTipDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 先弹出提示对话框，再启动生成任务；需要时先等待确认结果。
 */
class VipGateCoroutine(
    private val context: Context,
    private val generator: HairGenerator,
    private val hairStyle: HairResult?,
    private val scope: LifecycleCoroutineScope,
    private val onJob: (Job?) -> Unit,
    private val onError: (Throwable?) -> Unit,
    private val isFree: () -> Boolean,
    private val confirm: suspend (Int) -> Boolean,
) {
    suspend operator fun invoke() {
        try {
            val dialog: ComposeResultDialog<Boolean, Boolean> = GoTipDialog(context)
            val isNotVip = !VipManager.getInstance().isVip()
            // A failed or missing result counts as declined.
            val proceed = dialog.showForResult(isNotVip).getOrDefault(false)
            if (!proceed) return
        } catch (_: Exception) {
            // 对话框出错时不拦截，继续执行生成
        }

        generator.isLoading = false

        if (!generator.isNetworkReady(hairStyle)) return

        val doGenerate: () -> Unit = {
            val job = scope.launch {
                val pos = generator.generateAndShow(hairStyle, true)
                if (pos >= 0) {
                    scope.launch { generator.scrollToItem(pos) }
                }
            }
            if (hairStyle != null && hairStyle.isCached()) {
                // Cached styles report null rather than the launched job.
                onJob(null)
            } else {
                onJob(job)
            }
            job.invokeOnCompletion(onError)
        }

        val needCreditCheck = hairStyle == null || !hairStyle.isCached()
        if (needCreditCheck && isFree()) {
            // The confirm path runs in its own coroutine, so invoke returns before generation
            // starts.
            scope.launch {
                val confirmed = confirm(25)
                if (confirmed && generator.checkNoError()) {
                    doGenerate()
                }
            }
        } else {
            doGenerate()
        }
    }
}

/*
 * Launches a coroutine that runs several checks before the task: a tip dialog on Main, a
 * connectivity check, progress setup, model.checkFlow and a VIP refresh. It then sets processing
 * and runs block. A failed check returns quietly and leaves processing unset.
 */
package com.telsatec.aiextension

import android.content.Context
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.R
import com.ralbenex.commont.unlock.dialog.ComposeResultDialog
import com.telsatec.aicore.dialog.GoTipDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.TaskProgress
import unnamed.VipManager

/**
 * 带有网络检测的方法
 */
inline fun CoroutineScope.runWithNetworkCheck(
    model: AiExtensionViewModel,
    context: Context,
    noinline block: suspend CoroutineScope.() -> Unit
) {
    launch {
        // A false or absent dialog result stops the task, while an exception thrown while showing
        // the dialog counts as a choice to proceed.
        if (!withContext(Dispatchers.Main) {
                try {
                    val tip: ComposeResultDialog<Boolean, Boolean> = GoTipDialog(context)
                    tip.showForResult(!VipManager.getInstance().isVip()).getOrDefault(false)
                } catch (e: Exception) {
                    true
                }
            }
        ) {
            return@launch
        }

        if (!NetworkUtils.isConnected()) {
            model.showMessage(R.string.network_fail_retry)
            return@launch
        }

        // VIP users start at TaskProgress(0, 1); other users get the default progress.
        model.pageSizeFlow.value = if (model.isVip()) TaskProgress(0, 1) else TaskProgress()

        if (!model.checkFlow()) {
            return@launch
        }

        if (!model.isVip()) {
            model.setVip(VipManager.getInstance().isVip())
        }

        model.setProcessing(true)

        block()
    }

}

/*
 * Shows an AI task's title, starting progress and live TaskProgress flow in a Compose dialog. Back
 * presses and outside touches cannot dismiss it. The ad flag starts from the VIP check and can
 * switch off after the unlock flow. The same flag drives isFinished, so the two values are always
 * opposite. The content's trailing callback closes the dialog through cancel().
 */
package com.telsatec.aicore.dialog

import android.app.Dialog
import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.ralbenex.commont.base.dialog.BaseComposeDialog
import com.ralbenex.commont.unlock.UnlockHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import unnamed.AILoadingDialogContent
import unnamed.TaskProgress
import unnamed.VipManager

class AILoadingDialog(
    private val title: String,
    private val progress: Int,
    private val uiState: MutableStateFlow<TaskProgress>,
    context: Context
) : BaseComposeDialog(context) {
    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    @Composable
    override fun Content() {
        // remember keeps the flag across recompositions, so the VIP check runs only on the first
        // composition.
        val showAd = remember { mutableStateOf(!VipManager.getInstance().isVip()) }
        val scope = rememberCoroutineScope()
        AILoadingDialogContent(
            modifier = Modifier.fillMaxWidth(), progress, title, uiState,
            showAd = showAd.value,
            isFinished = !showAd.value,
            onClick = {
                scope.launch {
                    // A true unlock result hides the ad and marks the dialog finished; a false
                    // result keeps the ad showing. This coroutine is cancelled if the content
                    // leaves composition.
                    showAd.value = !UnlockHelper.getInstance().awaitUnlockFromCurrentActivity()
                }
            }
        ) {
            cancel()
        }
    }

    companion object {
        fun create(
            title: String,
            progress: Int,
            uiState: MutableStateFlow<TaskProgress>,
            context: Context
        ): Dialog {
            return AILoadingDialog(
                title = title,
                progress = progress,
                uiState = uiState,
                context = context
            )
        }
    }
}

/*
 * Shows a dialog that loads a purchasable item, displays a spinner until it arrives, then lets the
 * user consume a chosen option and reports a Boolean result. The result starts as false and is
 * replaced only after a consume call completes. If loading yields null, the dialog dismisses
 * itself. A flag shared between clicks and the consume coroutine stops a second consume from
 * starting while one is running.
 */
package com.ralbenex.commont.unlockVip

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralbenex.commont.unlock.dialog.ComposeResultDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.ChrysanthemumLoading
import unnamed.LogUtils2
import unnamed.UnlockSource
import unnamed.UnlockVip
import unnamed.VipManager

import kotlin.time.Duration.Companion.seconds

class UnlockVipFragmentDialog(private val activity: AppCompatActivity) : ComposeResultDialog<Boolean,Int>(activity) {

    /**
     * Set on the first accepted click and cleared only after the consume coroutine finishes.
     */
    private var unlockInProgress = false

    init {
        // Default so that closing, a failed load or the close callback all report false.
        setResult(false)
    }

    @Composable
    override fun Content(input: Int) {
        // input is an index into UnlockSource.list(); remember keeps the same source across
        // recompositions.
        val unlockSource = remember { UnlockSource.list()[input] }

        val state  = produceState<Commodity?>(null) {
            // Called with a five-second duration; a null result ends the dialog instead of showing
            // the spinner indefinitely.
            value = VipManager.getInstance().loadCommodity(5.seconds)
            LogUtils2.e(value)
            if (value == null) {
                withContext(Dispatchers.Main) {
                    dismiss()
                }
            }
        }

        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            val commodity = state.value
            if (commodity != null) {
                val coroutineScope = rememberCoroutineScope()
                UnlockVip(
                    unlockSource,
                    commodity,
                    { selected ->
                        // Ignore further clicks while an unlock is running
                        if (!unlockInProgress) {
                            unlockInProgress = true

                            coroutineScope.launch(Dispatchers.Main) {
                                val onSuccess = VipManager.getInstance().consumeCommodity(activity, selected)
                                LogUtils2.e(onSuccess)
                                // Stored before dismiss so the result is already set when the
                                // dialog closes.
                                setResult(onSuccess)
                                dismiss()
                                unlockInProgress = false
                            }
                        }
                    },
                    { dismiss() })
            } else {
                ChrysanthemumLoading(
                    modifier = Modifier
                        .fillMaxWidth(0.25f)
                        .aspectRatio(1.0f),
                    strokeWidth = 4.dp
                )
            }
        }
    }
}

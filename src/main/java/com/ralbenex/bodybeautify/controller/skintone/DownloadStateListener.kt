/*
 * Receives delivery state callbacks for the model download and turns each one into a
 * PrepareOutcome on the producer channel. handleDownloadState classifies the state: Ready hands
 * off to onModelDownloaded, progress values are forwarded, and failures end the flow through
 * finishWith. The cancelled, launched and cancelRef holders are shared by reference with the code
 * that built this listener and with CancelDownloadReference, so a change made through one is seen
 * by the others.
 */
package com.ralbenex.bodybeautify.controller.skintone

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.ralbenex.bodybeautify.controller.skintone.ToneProcessor.DownloadResult
import com.ralbenex.bodybeautify.controller.skintone.ToneProcessor.PrepareOutcome
import kotlinx.coroutines.channels.ProducerScope
import kotlin.jvm.internal.Ref
import unnamed.DeliveryListener
import unnamed.DeliveryManagerInterface
import unnamed.DeliveryState
import unnamed.Logger3

internal class DownloadStateListener(
    private val toneProcessor: ToneProcessor,
    private val deliveryManager: DeliveryManagerInterface,
    private val producerScope: ProducerScope<PrepareOutcome>,
    private val cancelled: Ref.BooleanRef,
    private val launcher: ActivityResultLauncher<IntentSenderRequest>,
    private val launched: Ref.BooleanRef,
    private val cancelRef: Ref.ObjectRef<() -> Unit>,
) : DeliveryListener {
    override fun onStateChanged(state: DeliveryState) {
        try {
            when (val result = handleDownloadState(toneProcessor, state, deliveryManager)) {
                // Idle states send nothing to the channel.
                DownloadResult.Idle -> Unit
                DownloadResult.Ready -> onModelDownloaded(
                    cancelled,
                    deliveryManager,
                    launcher,
                    launched,
                    producerScope,
                    toneProcessor,
                    cancelRef,
                )
                is DownloadResult.Progress -> {
                    // trySend does not suspend, which suits a listener callback, but its result is
                    // not checked, so a progress value the channel cannot take is lost.
                    producerScope.trySend(PrepareOutcome.Progress(result.value))
                }
                is DownloadResult.Failure -> {
                    finishWith(launched, producerScope, toneProcessor, cancelRef, result.outcome)
                }
            }
        } catch (t: Exception) {
            Logger3.e("SkinSegmentation", "handle model download state failed: ${t.message}", t)
            finishWith(launched, producerScope, toneProcessor, cancelRef, PrepareOutcome.Error(t))
        }
    }
}

/*
 * Wraps the model-download cancel step as a no-argument function, so it can be stored in cancelRef
 * and called later, passing the shared holders it captured to cancelModelDownload.
 */
package com.ralbenex.bodybeautify.controller.skintone

import com.ralbenex.bodybeautify.controller.skintone.ToneProcessor.PrepareOutcome
import kotlinx.coroutines.channels.ProducerScope
import kotlin.jvm.internal.Ref
import unnamed.DeliveryManagerInterface

internal class CancelDownloadReference(
    private val cancelled: Ref.BooleanRef,
    private val deliveryManager: DeliveryManagerInterface,
    private val producerScope: ProducerScope<PrepareOutcome>,
    private val toneProcessor: ToneProcessor,
    private val cancelRef: Ref.ObjectRef<() -> Unit>,
) : () -> Unit {
    override fun invoke() {
        cancelModelDownload(cancelled, deliveryManager, producerScope, toneProcessor, cancelRef)
    }
}

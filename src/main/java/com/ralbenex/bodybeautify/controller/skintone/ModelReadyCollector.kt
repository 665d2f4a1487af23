/*
 * Collector step that passes the ModelState from entry() to onReady and does nothing when entry()
 * returns null.
 */
package com.ralbenex.bodybeautify.controller.skintone

import com.ralbenex.bodybeautify.controller.skintone.ToneProcessor.PrepareOutcome

internal class ModelReadyCollector(
    private val onReady: suspend (ModelState) -> Unit,
) {
    suspend operator fun invoke(value: PrepareOutcome) {
        value.entry()?.let { modelState ->
            onReady(modelState)
        }
    }
}

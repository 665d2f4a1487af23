/*
 * Predicate for flow operators that is true only for the Ready outcome.
 */
package com.ralbenex.bodybeautify.controller.skintone

import com.ralbenex.bodybeautify.controller.skintone.ToneProcessor.PrepareOutcome

internal class ReadyStateCheck {
    suspend operator fun invoke(value: PrepareOutcome): Boolean = value is PrepareOutcome.Ready
}

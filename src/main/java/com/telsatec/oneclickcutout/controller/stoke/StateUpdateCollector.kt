/*
 * Collects layer states: each emitted state goes to the painter, the processor outlines the
 * painter's result, and only then does the controller signal a state change and invalidate.
 */
package com.telsatec.oneclickcutout.controller.stoke

import kotlinx.coroutines.flow.FlowCollector
import unnamed.LayerState
import unnamed.OutlineMaskPainter
import unnamed.OutlineProcessor

// Collector для обновления состояния
private class StateUpdateCollector(
    private val painter: OutlineMaskPainter,
    private val processor: OutlineProcessor,
    private val controller: StokeController
) : FlowCollector<LayerState> {
    override suspend fun emit(value: LayerState) {
        val result = painter.setMaskState(value)
        processor.applyOutline(result)
        controller.notifyStateChanged()
        controller.invalidate()
    }
}

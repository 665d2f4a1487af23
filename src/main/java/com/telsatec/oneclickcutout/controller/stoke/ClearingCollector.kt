package com.telsatec.oneclickcutout.controller.stoke

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

// Collector, который после передачи значения выполняет и сбрасывает отложенное действие
private class ClearingCollector<T>(
    private val collector: FlowCollector<T>,
    private val clearAction: Ref.ObjectRef<(() -> Unit)?>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit(value)
        // Runs only after the downstream emit returns; if emit throws, the action stays pending.
        clearAction.element?.invoke()
        clearAction.element = null // Очищаем только один раз
    }
}

/*
 * Forwards each Float the flow emits to the shape's setRotation.
 */
package com.ralbenex.puzzle.shape

import kotlinx.coroutines.flow.FlowCollector

internal class FloatCollector(private val shape: BasePuzzleShape) : FlowCollector<Float> {

    override suspend fun emit(value: Float) {
        shape.setRotation(value)
    }
}

/*
 * Collects Offset values and passes their x and y separately to the shape's applyRotation.
 */
package com.ralbenex.puzzle.shape

import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.flow.FlowCollector

internal class OffsetCollector(private val shape: BasePuzzleShape) : FlowCollector<Offset> {

    override suspend fun emit(value: Offset) {
        shape.applyRotation(value.x, value.y)
    }
}

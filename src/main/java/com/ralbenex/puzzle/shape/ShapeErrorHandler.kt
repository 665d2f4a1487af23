/*
 * Flow error callback that ignores the collector and the exception and only sets the shape's index
 * to -1.
 */
package com.ralbenex.puzzle.shape

import kotlinx.coroutines.flow.FlowCollector
import unnamed.GpuFilterEffect
import unnamed.MediaFileBean

internal class ShapeErrorHandler(private val shape: BasePuzzleShape) {

    suspend operator fun invoke(collector: FlowCollector<Pair<MediaFileBean?, GpuFilterEffect?>>, e: Throwable) {
        shape.setIndex(-1)
    }
}

/*
 * Suspend callable that hands each Float value to the shape's onScaleChanged.
 */
package com.ralbenex.puzzle.shape

internal class FloatUpdateLambda(private val shape: BasePuzzleShape) {

    suspend operator fun invoke(value: Float) {
        shape.onScaleChanged(value)
    }
}

package com.ralbenex.album.strategy

import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.runtime.Stable
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Adaptive grid cells whose column count is capped at [columnCount]; once the adaptive layout
 * would produce more columns, a fixed layout with [columnCount] columns is used instead.
 */
@Stable
class GridGalleryGridCells(
    private val minCellSize: Dp = 100.dp,
    private val columnCount: Int = 6,
) : GridCells {

    private val adaptiveCells = GridCells.Adaptive(minCellSize)
    private val fixedCells = GridCells.Fixed(columnCount)

    override fun Density.calculateCrossAxisCellSizes(
        availableSize: Int,
        spacing: Int
    ): List<Int> {
        // The adaptive result is computed first because its column count decides which layout
        // applies.
        val cells = with(adaptiveCells) {
            calculateCrossAxisCellSizes(availableSize, spacing)
        }
        // At 800dp wide with no spacing, adaptive fits 8 columns; that exceeds 6, so six equal
        // columns of about 133dp are used.
        return if (cells.size > columnCount) {
            with(fixedCells) {
                calculateCrossAxisCellSizes(availableSize, spacing)
            }
        } else {
            cells
        }
    }
}

/*
 * Shape name with rect and padding string lists, each a Room column.
 */
package com.ralbenex.puzzle.shape

import androidx.annotation.Keep
import androidx.room.ColumnInfo

@Keep
data class PuzzleShapeBean(
    @ColumnInfo var shape: String,
    @ColumnInfo var rect: List<String>,
    @ColumnInfo var padding: List<String>,
)

package com.ralbenex.puzzle.ui

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

// Offset straight down by the full height.
object IntSizeToOffsetAlt : (IntSize) -> IntOffset {
    /**
     * Height 300 gives IntOffset(0, 300); width is ignored.
     */
    override fun invoke(intSize: IntSize): IntOffset =
        IntOffset(0, intSize.height)
}

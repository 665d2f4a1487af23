package com.ralbenex.puzzle.ui

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider
import kotlin.math.roundToInt

/**
 * Places the puzzle tip centred horizontally at 15% of the window height. The Kotlin form of
 * PuzzlePopupPositionProvider.java, whose compiled method name Java cannot override; the Java
 * file stays in the tree, out of the build.
 */
class PuzzlePopupPositionProvider : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset = IntOffset(
        (windowSize.width - popupContentSize.width) / 2,
        (windowSize.height * 0.15f).roundToInt(),
    )
}

package com.ralbenex.puzzle.render

import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * One touch cycle on a puzzle cell, as trackTouch drives it: [startTouch] when a cycle begins,
 * [track] follows the pointers until the gesture is over, [release] once they are all up (also
 * when the cycle was cancelled).
 */
interface TouchDelegate {
    fun startTouch()

    suspend fun AwaitPointerEventScope.track()

    fun release()
}

/*
 * Callback that calls reset on the view model when invoked.
 */
package com.ralbenex.puzzle.ui

import com.ralbenex.puzzle.PuzzleViewModel

class RestartAction(private val model: PuzzleViewModel) : () -> Unit {
    override fun invoke() { model.reset() }
}

/*
 * Callback that calls launchPicker on the view model when invoked.
 */
package com.ralbenex.puzzle.ui

import com.ralbenex.puzzle.PuzzleViewModel

class ResetAction(private val model: PuzzleViewModel) : () -> Unit {
    override fun invoke() { model.launchPicker() }
}

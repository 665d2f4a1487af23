/*
 * Callback that sets the view model's touchEnabled state to false.
 */
package com.ralbenex.puzzle.ui

import com.ralbenex.puzzle.PuzzleViewModel

class HideDialogAction(private val model: PuzzleViewModel) : () -> Unit {
    override fun invoke() { model.touchEnabled.value = false }
}

/*
 * Wraps constrainController, with the stored index and left reference, as a reusable
 * (ConstrainScope) -> Unit constraint block.
 */
package com.ralbenex.puzzle.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ConstrainRowScope(
    private val index: Int,
    private val left: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.constrainController(index, left)
    }
}

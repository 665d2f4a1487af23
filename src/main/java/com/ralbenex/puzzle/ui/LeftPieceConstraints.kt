/*
 * Constraint block that delegates to constrainTopPanel with the stored size, barrier and
 * reference; its body matches RightPieceConstraints line for line.
 */
package com.ralbenex.puzzle.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class LeftPieceConstraints(
    private val size: Int,
    private val barrier: ConstrainedLayoutReference,
    private val reference: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.constrainTopPanel(size, barrier, reference)
    }
}

/*
 * Constraint block that places an element from the start edge of left and the bottom edge of top,
 * reaching to the parent's end and bottom.
 */
package com.ralbenex.puzzle.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class CenterConstraints(
    private val left: ConstrainedLayoutReference,
    private val top: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(left.start)
        scope.end.linkTo(scope.parent.end)
        scope.top.linkTo(top.bottom)
        scope.bottom.linkTo(scope.parent.bottom)
        // fillToConstraints makes width and height stretch between the linked edges instead of
        // wrapping content.
        scope.width = Dimension.fillToConstraints
        scope.height = Dimension.fillToConstraints
    }
}

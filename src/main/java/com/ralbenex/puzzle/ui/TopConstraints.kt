/*
 * Constraint block that passes its height and bottom reference to constrainHead, applying it to
 * whatever scope it receives.
 */
package com.ralbenex.puzzle.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class TopConstraints(
    private val height: Int,
    private val bottom: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.constrainHead(height, bottom)
    }
}

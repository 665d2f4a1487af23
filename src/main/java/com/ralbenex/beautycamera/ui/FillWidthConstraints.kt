/*
 * Constraint block for Compose ConstraintLayout that pins an item to the parent's top, gives it
 * full width and sizes its height to content.
 */
package com.ralbenex.beautycamera.ui

import androidx.constraintlayout.compose.Dimension

internal object FillWidthConstraints : (androidx.constraintlayout.compose.ConstrainScope) -> Unit {
    override fun invoke(ref: androidx.constraintlayout.compose.ConstrainScope) {
        ref.apply {
            // fillToConstraints spans the gap between the start and end links set below.
            width = Dimension.fillToConstraints
            height = Dimension.wrapContent
            top.linkTo(parent.top)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
    }
}

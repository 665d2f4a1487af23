/*
 * Places a composable between the parent's start and end with its bottom on the reference's top,
 * using the same constraints as ConstrainBelowReferenceFill.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class ConstrainBelowReferenceFillWidth(
    private val reference: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.apply {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            bottom.linkTo(reference.top)
            // Stretches the width across the linked start and end edges.
            width = Dimension.fillToConstraints
        }
    }
}

/*
 * Pins a composable between the parent's start and end, with its bottom at the reference's top.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class ConstrainBelowReferenceFill(
    private val reference: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.apply {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            bottom.linkTo(reference.top)
            // Without fillToConstraints, the width would wrap the content instead of spanning from
            // start to end.
            width = Dimension.fillToConstraints
        }
    }
}

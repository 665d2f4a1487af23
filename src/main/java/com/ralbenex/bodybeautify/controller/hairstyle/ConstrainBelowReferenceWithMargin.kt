/*
 * Centers a composable horizontally in its parent and holds its bottom 10 dp above the reference's
 * top.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ConstrainBelowReferenceWithMargin(
    private val reference: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.apply {
            // No width is set, so the item keeps its wrapped width between the two links.
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            bottom.linkTo(reference.top, 10.dp)
        }
    }
}

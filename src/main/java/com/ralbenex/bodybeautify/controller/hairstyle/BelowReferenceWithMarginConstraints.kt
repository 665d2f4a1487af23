/*
 * Places a composable 1 dp under the given reference, across the parent's full width, and
 * stretches it down to the parent's bottom.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class BelowReferenceWithMarginConstraints(
    private val aboveReference: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(main: ConstrainScope) {
        main.start.linkTo(main.parent.start)
        main.end.linkTo(main.parent.end)
        main.top.linkTo(aboveReference.bottom, margin = 1.dp)
        main.bottom.linkTo(main.parent.bottom)
        // Without this, the top and bottom links would only position the content and would not
        // size it to that gap.
        main.height = Dimension.fillToConstraints
    }
}

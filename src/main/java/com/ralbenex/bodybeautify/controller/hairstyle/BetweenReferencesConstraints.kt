/*
 * Fills the space between two references: full parent width, with the top at the first reference's
 * bottom and the bottom at the second reference's top.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class BetweenReferencesConstraints(
    private val aboveReference: ConstrainedLayoutReference,
    private val belowReference: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(main: ConstrainScope) {
        main.start.linkTo(main.parent.start)
        main.end.linkTo(main.parent.end)
        main.top.linkTo(aboveReference.bottom)
        main.bottom.linkTo(belowReference.top)
        // Both sizes fill their links, so the content grows or shrinks with the gap between the
        // two references.
        main.width = Dimension.fillToConstraints
        main.height = Dimension.fillToConstraints
    }
}

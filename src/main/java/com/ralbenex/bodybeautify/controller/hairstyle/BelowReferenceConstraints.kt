/*
 * Centers a composable horizontally in its parent and puts its top directly under the given
 * reference, with no margin and no width or height set here.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class BelowReferenceConstraints(
    private val aboveReference: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(main: ConstrainScope) {
        main.start.linkTo(main.parent.start)
        main.end.linkTo(main.parent.end)
        main.top.linkTo(aboveReference.bottom)
    }
}

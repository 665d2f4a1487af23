/*
 * Stretches a composable across the parent's full width and pins it to the parent's top, with no
 * bottom link or height set.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal object FillWidthTopConstraints : (ConstrainScope) -> Unit {
    override fun invoke(main: ConstrainScope) {
        main.start.linkTo(main.parent.start)
        main.end.linkTo(main.parent.end)
        main.top.linkTo(main.parent.top)
        main.width = Dimension.fillToConstraints
    }
}

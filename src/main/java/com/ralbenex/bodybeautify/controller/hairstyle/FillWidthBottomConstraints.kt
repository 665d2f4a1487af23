/*
 * Stretches a composable across the parent's full width and pins it to the parent's bottom, while
 * its height follows its own content.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal object FillWidthBottomConstraints : (ConstrainScope) -> Unit {
    override fun invoke(main: ConstrainScope) {
        main.start.linkTo(main.parent.start)
        main.end.linkTo(main.parent.end)
        main.bottom.linkTo(main.parent.bottom)
        main.width = Dimension.fillToConstraints
        main.height = Dimension.wrapContent
    }
}

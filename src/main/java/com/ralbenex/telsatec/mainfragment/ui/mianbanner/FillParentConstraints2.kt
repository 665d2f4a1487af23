/*
 * Provides one reusable constraint block that pins a child to its parent's start, top and end with
 * no margins, stretching it across the full width while it picks its own height.
 */
package com.ralbenex.telsatec.mainfragment.ui.mianbanner

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal class FillParentConstraints2 : (ConstrainScope) -> Unit {
    override fun invoke(obj: ConstrainScope) {
        val constrainAs = obj
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.top.linkTo(constrainAs.parent.top)
        constrainAs.end.linkTo(constrainAs.parent.end)
        constrainAs.width = Dimension.fillToConstraints
        constrainAs.height = Dimension.wrapContent
    }

    companion object {
        /**
         * This shared instance holds no state.
         */
        val INSTANCE = FillParentConstraints2()
    }
}

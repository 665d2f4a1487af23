/*
 * Constraint block that sizes an item to its content and pins it to the parent's top and absolute
 * right, which stays on the right under RTL layouts.
 */
package com.ralbenex.beautycamera.ui

import androidx.constraintlayout.compose.Dimension

internal object WrapContentTopEndConstraints : (androidx.constraintlayout.compose.ConstrainScope) -> Unit {
    override fun invoke(ref: androidx.constraintlayout.compose.ConstrainScope) {
        ref.apply {
            width = Dimension.wrapContent
            height = Dimension.wrapContent
            top.linkTo(parent.top)
            absoluteRight.linkTo(parent.absoluteRight)
        }
    }
}

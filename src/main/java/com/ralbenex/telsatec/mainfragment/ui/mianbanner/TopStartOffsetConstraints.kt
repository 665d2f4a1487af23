/*
 * Provides a stateless constraint block that places a child 20dp from the parent's start and 50dp
 * from its top. The child has a fixed width of 64dp, and its height is not set here.
 */
package com.ralbenex.telsatec.mainfragment.ui.mianbanner

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal class TopStartOffsetConstraints : (ConstrainScope) -> Unit {
    override fun invoke(obj: ConstrainScope) {
        val constrainAs = obj
        constrainAs.start.linkTo(constrainAs.parent.start, 20.dp)
        constrainAs.top.linkTo(constrainAs.parent.top, 50.dp)
        constrainAs.width = Dimension.value(64.dp)
    }

    companion object {
        val INSTANCE = TopStartOffsetConstraints()
    }
}

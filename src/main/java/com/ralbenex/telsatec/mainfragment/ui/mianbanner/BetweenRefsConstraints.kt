/*
 * Acts as a constrainAs lambda. invoke delegates to constrainBetweenRefs, which aligns an
 * element's top and bottom with one reference and ends it before another reference's start.
 */
package com.ralbenex.telsatec.mainfragment.ui.mianbanner

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class BetweenRefsConstraints(
    private val topBottomRef: ConstrainedLayoutReference,
    private val startRef: ConstrainedLayoutReference,
    private val gap: Dp
) : (ConstrainScope) -> Unit {
    fun constrainBetweenRefs(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(topBottomRef.top)
            bottom.linkTo(topBottomRef.bottom)
            // A gap of 8.dp leaves 8 dp between this element's end and startRef's start.
            end.linkTo(startRef.start, margin = gap)
        }
    }

    override fun invoke(scope: ConstrainScope) {
        constrainBetweenRefs(scope)
    }
}

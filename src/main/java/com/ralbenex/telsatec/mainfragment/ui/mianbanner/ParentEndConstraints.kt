/*
 * Acts as a constrainAs lambda. invoke delegates to constrainToParentEnd, which centres an element
 * vertically on anchorRef and pins its end 20 dp inside the parent's end.
 */
package com.ralbenex.telsatec.mainfragment.ui.mianbanner

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ParentEndConstraints(private val anchorRef: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    fun constrainToParentEnd(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(anchorRef.top)
            bottom.linkTo(anchorRef.bottom)
            end.linkTo(parent.end, margin = 20.dp)
        }
    }

    override fun invoke(scope: ConstrainScope) {
        constrainToParentEnd(scope)
    }
}

/*
 * Constraint block that keeps its element 10dp from the parent's start edge and centres it
 * vertically, because top and bottom both link to the parent.
 */
package com.ralbenex.album.ui

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

object ConstrainBackButtonLambda : Function1<ConstrainScope, Unit> {

    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start, 10.dp)
        scope.top.linkTo(scope.parent.top)
        scope.bottom.linkTo(scope.parent.bottom)
    }
}

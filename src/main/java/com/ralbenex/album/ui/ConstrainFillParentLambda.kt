/*
 * Links all four edges to the parent, so the element is centred both ways; with default wrap
 * sizing it keeps its own size.
 */
package com.ralbenex.album.ui

import androidx.constraintlayout.compose.ConstrainScope

object ConstrainFillParentLambda : Function1<ConstrainScope, Unit> {

    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start)
        scope.top.linkTo(scope.parent.top)
        scope.bottom.linkTo(scope.parent.bottom)
        scope.end.linkTo(scope.parent.end)
    }
}

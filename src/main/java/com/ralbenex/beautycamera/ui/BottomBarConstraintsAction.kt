/*
 * Supplies the ConstraintLayout rules for the control bar, picked by isLandscape: a full-height
 * column 20dp from the physical right edge, or a full-width row raised 62dp above the bottom.
 */
package com.ralbenex.beautycamera.ui

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

/**
 * 底部功能栏的位置，横屏时即右侧
 */
class BottomBarConstraintsAction(private val isLandscape: Boolean) : (ConstrainScope) -> Unit {
    override fun invoke(p1: ConstrainScope) {
        if (isLandscape) {
            // absoluteRight ignores right-to-left layout direction, so the column stays on the
            // right side.
            p1.absoluteRight.linkTo(p1.parent.absoluteRight, 20.dp)
            p1.top.linkTo(p1.parent.top)
            p1.bottom.linkTo(p1.parent.bottom)
            p1.height = Dimension.fillToConstraints
        } else {
            p1.start.linkTo(p1.parent.start)
            p1.end.linkTo(p1.parent.end)
            p1.bottom.linkTo(p1.parent.bottom, 62.dp)
            p1.width = Dimension.fillToConstraints
        }
    }
}

/*
 * Places the compare button in the top-right corner in portrait and the bottom-left in landscape,
 * using absolute edges so right-to-left layouts don't mirror it.
 */
package com.ralbenex.beautycamera.ui

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

/**
 * 左右对比按钮的位置
 */
class ToggleConstraintsAction(private val isLandscape: Boolean) : (ConstrainScope) -> Unit {
    override fun invoke(p1: ConstrainScope) {
        if (!isLandscape) {
            p1.top.linkTo(p1.parent.top, margin = 10.dp)
            p1.absoluteRight.linkTo(p1.parent.absoluteRight, margin = 15.dp)
        } else {
            // The landscape position stays clear of the right-side control bar and of the exit
            // button at top-left.
            p1.bottom.linkTo(p1.parent.bottom, margin = 15.dp)
            p1.absoluteLeft.linkTo(p1.parent.absoluteLeft, margin = 15.dp)
        }
    }
}

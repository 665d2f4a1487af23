/*
 * Flex settings for the repeat button, using the same grow and basis as the other buttons.
 */
package com.ralbenex.beautycamera.ui

import androidx.compose.foundation.layout.FlexConfigScope

/**
 * 重新追踪按钮的布局大小
 */
object RepeatGrowAction : (FlexConfigScope) -> Unit{
    override fun invoke(p1: FlexConfigScope) {
        p1.grow(1f)
        p1.basis(1f)
    }
}

/*
 * Adapts a no-argument callback to a tap listener and discards the tap position.
 */
package com.ralbenex.beautycamera.ui

import androidx.compose.ui.geometry.Offset

/**
 * 使用 [onClick] 创建点击回调
 */
class TapCallback(private val onClick: () -> Unit) : (Offset) -> Unit {
    override fun invoke(p1: Offset) {
        onClick()
    }
}

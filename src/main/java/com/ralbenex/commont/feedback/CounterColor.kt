/*
 * Serves as a derivedStateOf calculation that reads the text state, giving red once its length
 * reaches the limit, else the placeholder color.
 */
package com.ralbenex.commont.feedback

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/**
 * 计数器颜色
 */
internal class CounterColor(
    private val limit: Int,
    private val state: MutableState<String>,
) : () -> Color {
    override fun invoke(): Color =
        if (this.state.value.length >= limit) Color.Red else Color(
            0x800F172A
        )
}

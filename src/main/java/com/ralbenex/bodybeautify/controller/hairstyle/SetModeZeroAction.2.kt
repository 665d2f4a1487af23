package com.ralbenex.bodybeautify.controller.hairstyle

import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState

class SetModeZeroAction(
    private val state: HairstyleColorState,
) : () -> Unit {
    override fun invoke() {
        // Any mode but 2 makes the next tab change only switch mode.
        state.stackMode = 0
    }
}

package com.ralbenex.bodybeautify.controller.hairstyle

import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState

class SetModeOneAction(
    private val state: HairstyleColorState,
) : () -> Unit {
    override fun invoke() {
        // Like mode 0, the next TabIndexChangeHandler call only sets mode 2.
        state.stackMode = 1
    }
}

package com.ralbenex.bodybeautify.controller.hairstyle

import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState

class ClearFlagAction(
    private val state: HairstyleColorState,
) : () -> Unit {
    override fun invoke() {
        // Clears only the flag; stackMode and index stay unchanged.
        state.stackController.flag = false
    }
}

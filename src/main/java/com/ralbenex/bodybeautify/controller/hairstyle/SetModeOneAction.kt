/*
 * No-argument callback that sets the shared state's stack mode to 1 on each call.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState

internal class SetModeOneAction(
    private val state: HairstyleColorState,
) : () -> Unit {
    override fun invoke() {
        state.setStackMode(1)
    }
}

/*
 * No-argument callback that turns off the stack controller's applying state on the shared
 * hairstyle state.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState

internal class ClearFlagAction(
    private val state: HairstyleColorState,
) : () -> Unit {
    override fun invoke() {
        state.stackController.setApplying(false)
    }
}

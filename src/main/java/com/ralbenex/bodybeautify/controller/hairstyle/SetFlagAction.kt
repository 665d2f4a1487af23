/*
 * Boolean callback that passes its value straight to the hair controller's setMan on the shared
 * state.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState

internal class SetFlagAction(
    private val state: HairstyleColorState,
) : (Boolean) -> Unit {
    override fun invoke(isSelected: Boolean) {
        state.hairController.setMan(isSelected)
    }
}

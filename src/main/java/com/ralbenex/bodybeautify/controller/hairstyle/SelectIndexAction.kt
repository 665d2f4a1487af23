/*
 * Index callback that needs stack mode 2. From any other mode, a call only switches to mode 2 and
 * drops the index.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState

internal class SelectIndexAction(
    private val state: HairstyleColorState,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        if (state.currentMode() != 2) {
            state.setStackMode(2)
            return
        }
        state.stackController.setState(index)
    }
}

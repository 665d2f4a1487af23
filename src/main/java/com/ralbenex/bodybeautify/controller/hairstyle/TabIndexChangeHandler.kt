/*
 * Passes a tab index to the stack controller only in mode 2.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState

class TabIndexChangeHandler(
    private val state: HairstyleColorState,
) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        if (state.currentMode() != 2) {
            // Any other mode switches to mode 2 and drops this index.
            state.setStackMode(2)
            return
        }

        state.stackController.setState(p1)
    }
}

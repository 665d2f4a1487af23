/*
 * Reports the stack controller's isApplying flag, read fresh on each call.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState

class IsSelectionActiveGetter(
    private val state: HairstyleColorState,
) : () -> Boolean {
    override fun invoke(): Boolean {
        return state.stackController.isApplying
    }
}

/*
 * Clears the hair controller's isProcessing flag, the same reset HairBeanSelectionHandler does
 * after selecting.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState

class ResetSelectionAction(
    private val state: HairstyleColorState,
) : () -> Unit {
    override fun invoke() {
        state.hairController.isProcessing = false
    }
}

/*
 * No-argument callback that clears the hair controller's processing flag and changes nothing else
 * in the shared state.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState

internal class CloseListAction(
    private val state: HairstyleColorState,
) : () -> Unit {
    override fun invoke() {
        state.hairController.isProcessing = false
    }
}

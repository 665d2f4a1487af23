/*
 * Selects the given hair item on the hair controller, then clears its isProcessing flag.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState
import com.ralbenex.database.bean.HairBean

class HairBeanSelectionHandler(
    private val state: HairstyleColorState,
) : (HairBean) -> Unit {
    override fun invoke(it: HairBean) {
        state.hairController.selectHair(it)
        // This is cleared only after selectHair returns.
        state.hairController.isProcessing = false
    }
}

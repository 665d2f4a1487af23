package com.ralbenex.bodybeautify.controller.hairstyle

import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState
import com.ralbenex.database.bean.HairBean

internal class ApplyHairBeanAction(
    private val state: HairstyleColorState,
) : (HairBean) -> Unit {
    override fun invoke(hairBean: HairBean) {
        // Applies first and then clears processing, so the flag stays set until setSelectedHair returns.
        state.hairController.setSelectedHair(hairBean)
        state.hairController.isProcessing = false
    }
}

package com.ralbenex.bodybeautify.controller.skintone.ui

import com.ralbenex.bodybeautify.controller.skintone.SkinToneController

/**
 * Function object that forwards each slider value to the controller's updateIntensity (the warmth slider, as SkinToneControls wires it).
 */
class SetIntensityReference(
    private val receiver: SkinToneController
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        receiver.updateIntensity(value)
    }
}

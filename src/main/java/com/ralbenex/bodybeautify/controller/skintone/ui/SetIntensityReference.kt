package com.ralbenex.bodybeautify.controller.skintone.ui

import com.ralbenex.bodybeautify.controller.skintone.SkinToneController

/**
 * Function object that forwards each slider value to the controller's setIntensity.
 */
class SetIntensityReference(
    private val receiver: SkinToneController
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        receiver.setIntensity(value)
    }
}

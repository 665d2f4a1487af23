package com.ralbenex.bodybeautify.controller.skintone.ui

import com.ralbenex.bodybeautify.controller.skintone.SkinToneController

/**
 * Function object that forwards each slider value to the controller's setWarmth.
 */
class SetWarmthReference(
    private val receiver: SkinToneController
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        receiver.setWarmth(value)
    }
}

/*
 * Suspending action that builds a mask transition layer from the controller's source image,
 * current state and bounds, then passes it to the mask applier.
 */
package com.telsatec.oneclickcutout.controller.stoke

import androidx.compose.ui.graphics.toComposeRect
import unnamed.MaskApplier
import unnamed.MaskTransitionLayer

// Lambda для применения маски
private class ApplyMaskLambda(
    private val maskApplier: MaskApplier,
    private val controller: StokeController
) {
    suspend operator fun invoke() {
        val result = MaskTransitionLayer.create(
            bitmap = controller.getSourceImage(),
            state = controller.callCurrentState(),
            bounds = controller.getBoundsOf().toComposeRect()
        )
        maskApplier.applyMask(result)
    }
}

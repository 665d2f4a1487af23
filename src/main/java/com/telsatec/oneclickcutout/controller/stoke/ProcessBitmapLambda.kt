/*
 * Loads a bitmap into the controller; bounds come from Toolkit.boundingRect only when the mask
 * layer is null, after which the layer is applied, the bitmap loaded, the optional holder saved
 * and a state change signalled.
 */
package com.telsatec.oneclickcutout.controller.stoke

import android.graphics.Bitmap
import android.graphics.RectF
import com.google.android.renderscript.Toolkit
import unnamed.MaskTransitionLayer

// Lambda для обработки bitmap
private class ProcessBitmapLambda(
    private val maskLayer: MaskTransitionLayer?,
    private val controller: StokeController,
    private val bitmap: Bitmap,
    private val holder: MaskTransitionLayer.MaskBitmapHolder?
) {
    suspend operator fun invoke() {
        if (maskLayer == null) controller.setBounds(
            RectF(Toolkit.boundingRect(bitmap, 50))
        )
        controller.applyStateFrom(maskLayer)
        controller.callLoadBitmap(bitmap)
        holder?.saveBitmap()
        controller.notifyStateChanged()
    }
}

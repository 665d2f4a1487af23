/*
 * Detaches the crop-change callback by passing null to setOnCropChanged when the owning
 * DisposableEffect leaves composition.
 */
package com.ralbenex.commont.render.crop

import androidx.compose.runtime.DisposableEffectResult
import unnamed.CropView

internal class CropViewDisposable(private val cropView: CropView) : DisposableEffectResult {
    override fun dispose() {
        cropView.setOnCropChanged(null)
    }
}

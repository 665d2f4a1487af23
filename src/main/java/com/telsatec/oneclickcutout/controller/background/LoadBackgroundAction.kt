/*
 * Loads a material's drawable and applies it as the session background only if the material is
 * still the selected one. A failed load shows a no-network or load-failure toast.
 */
package com.telsatec.oneclickcutout.controller.background

import android.graphics.drawable.Drawable
import com.ralbenex.codeutils.NetworkUtils
import unnamed.AsyncDrawableLoader
import unnamed.ToastUtils.showToast

/**
 * 加载背景图片
 */
class LoadBackgroundAction(
    private val material: BaseMaterial, private val controller: BackgroundController
) {
    suspend fun run() {
        // The cast throws if the material is not an AsyncDrawableLoader.
        val drawable: Drawable? = (material as AsyncDrawableLoader).loadDrawable(controller.context)

        // A drawable that loads after the selection has changed is dropped without a toast.
        if (drawable != null && material == controller.selectedItem) {
            controller.selectedState.value = material
            // History is saved before the change, as for a colour.
            controller.saveBackgroundHistory()
            controller.session.setBackgroundDrawable(drawable, material as AsyncDrawableLoader)
        } else if (drawable == null) {
            if (!NetworkUtils.isConnected()) {
                showToast(com.ralbenex.commont.R.string.not_network)
            } else {
                showToast(com.ralbenex.commont.R.string.load_fail)
            }
        }
    }
}

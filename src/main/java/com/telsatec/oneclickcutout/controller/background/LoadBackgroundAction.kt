package com.telsatec.oneclickcutout.controller.background

import android.graphics.drawable.Drawable
import com.ralbenex.codeutils.NetworkUtils
import unnamed.AsyncDrawableLoader
import unnamed.showToast

/**
 * 加载背景图片
 */
class LoadBackgroundAction(
    private val material: BaseMaterial, private val controller: BackgroundController
) {
    suspend fun run() {
        val drawable: Drawable? = (material as AsyncDrawableLoader).loadDrawable(controller.getContext())

        // Applies only when loading succeeded and this material is still the selected item, so a
        // stale load never replaces a newer choice.
        if (drawable != null && material == BackgroundController.getSelectedItem(controller)) {
            BackgroundController.getSelectedState(controller).value = material
            BackgroundController.resetOverlay(controller)
            controller.getEditor().setBackground(drawable, material as AsyncDrawableLoader)
        } else {
            // The toast separates offline from other failures.
            if (!NetworkUtils.isConnected()) {
                showToast(com.ralbenex.commont.R.string.not_network)
            } else {
                showToast(com.ralbenex.commont.R.string.load_fail)
            }
        }
    }
}

/*
 * Wraps the listener for a splash fragment. Before forwarding, onShow shows or hides the close
 * text according to adsConfig, and onClose makes the logo area visible again.
 */
package com.belroro.ads

import android.view.View

internal class SplashCallback(
    listener: AdsUtils.OsAdListener,
    private val fragment: BaseSplashAdsFragment
) : BaseSplashAdsFragment.CallbackDelegate(listener) {

    override fun onShow() {
        fragment.closeText.visibility = if (fragment.adsConfig.options.isShowClose) View.VISIBLE else View.GONE
        super.onShow()
    }

    override fun onClose() {
        fragment.logoArea.visibility = View.VISIBLE
        super.onClose()
    }
}

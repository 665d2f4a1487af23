package com.ralbenex.commont.ad

import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import com.belroro.ads.AdsUtils

/**
 * Banner ad slot for one ad tag. Loads once when attached (or on [loadAd]) through the banner
 * provider, else the current ads; it hides itself when no ad comes.
 */
class DisplayBannerAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), AdsUtils.BannerListener {

    private var adTag = 0
    private var loadStarted = false
    private var onAdShown: (() -> Unit)? = null

    fun setAdId(tag: Int): DisplayBannerAdView {
        adTag = tag
        return this
    }

    /** Starts loading now; [onShown] runs when the ad shows. */
    fun loadAd(onShown: () -> Unit): DisplayBannerAdView {
        onAdShown = onShown
        load()
        return this
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        load()
    }

    private fun load() {
        if (loadStarted) return
        var ctx: Context? = context
        while (ctx is ContextWrapper && ctx !is ComponentActivity) ctx = ctx.baseContext
        val activity = ctx as? ComponentActivity ?: return
        loadStarted = true
        val provider = AdsUtils.getBannerListener()
        if (provider != null) {
            provider.loadBanner(adTag, activity, this, this)
        } else {
            AdsUtils.showBanner(activity, this, this)
        }
    }

    override fun onShow() {
        visibility = VISIBLE
        onAdShown?.invoke()
    }

    override fun onFail(vararg args: Any) {
        visibility = GONE
    }

    override fun onClose() {
        visibility = GONE
    }
}

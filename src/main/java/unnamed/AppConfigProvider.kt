package unnamed

import android.app.Application
import android.util.Size
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.belroro.ads.AdBannerView
import com.belroro.ads.AdsUtils

/**
 * The ads side of the app's start-up (AppAdsConfig, AdsStartupInitializer): [attachApplication]
 * runs before the privacy agreement, [initialize] after it. Once initialised the provider answers
 * AdsUtils' banner views: [isAdsReady] is their switch, [getPreferredSize] their size and
 * [loadBanner] loads into their container.
 */
interface AppConfigProvider : AdBannerView.AdBannerProvider {

    /** Before the privacy agreement: nothing may reach the network yet, so nothing to do by default. */
    fun attachApplication(application: Application) {
    }

    /** After the privacy agreement: this provider becomes AdsUtils' banner provider. */
    fun initialize(application: Application) {
        AdsUtils.setBannerListener(this)
    }

    fun detachApplication(application: Application)

    /** Banners are on while the pulled remote config enables the channel's ads. */
    suspend fun isAdsReady(): Boolean = AdsUtils.getRemoteConfig()?.isEnabled() == true

    fun getPreferredSize(value: Int): Size?

    fun inspiredItems(): List<InspiredBean>

    fun loadBanner(
        i: Int,
        activity: AppCompatActivity,
        bannerLayout: FrameLayout,
        listener: AdsUtils.BannerListener
    ): Size

    override suspend fun isBannerSwitchOn(): Boolean = isAdsReady()

    override fun getProxySize(adTag: Int): Size? = getPreferredSize(adTag)

    override fun loadAppCompatBanner(
        adTag: Int,
        adsContainer: AppCompatActivity,
        adsFrameLayout: FrameLayout,
        listener: AdsUtils.BannerListener
    ): Size? = loadBanner(adTag, adsContainer, adsFrameLayout, listener)
}

/*
 * Configures ads, networking and payment for the app and builds its inspiration links and banners.
 * initialize sets up the network client and ads SDK, loads the remote ad config, then installs the
 * pay channel from createReporter. inspiredItems reads the persisted tiktokUrl and the website URL
 * from EffectSettings. loadBanner either hides the container or shows a banner through a logging
 * listener, and returns a Size picked by the id i.
 */
package unnamed

import android.app.Application
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.belroro.ads.AdsUtils
import com.ralbenex.codeutils.AiEffectProcessor
import com.ralbenex.network.BLNetwork
import com.ralbenex.usercenter.R

abstract class AppAdsConfig : AppConfigProvider {

    /**
     * Persisted in EffectSettings.mmkv under the key "tiktokUrl", and null until a value is
     * written.
     */
    var tiktokUrl: String? by PreferenceDelegates.nullableStringDelegate(
        EffectSettings.mmkv,
        "tiktokUrl",
        null
    )

    /**
     * Open, so a subclass can return another channel; initialize calls it once, as its last step.
     */
    open fun createReporter(): WxPayApi.PayChannel = DefaultPayChannel()

    override fun initialize(application: Application) {
        super.initialize(application)
        BLNetwork.getInstance().init(application)

        AdsUtils.setLogEnabled(false)
        AdsUtils.initChannel(application)

        val requireCountry = "80"

        AdsUtils.loadRemoteConfig(
            application,
            "your_app_id",
            requireCountry,
            null,
            null
        )

        WxPayApi.setPayChannel(
            createReporter(),
        )
    }

    override fun inspiredItems(): List<InspiredBean> {
        val channel201 = tiktokUrl

        val officialWebsiteUrl = EffectSettings.getOfficialWebsiteUrl()

        val items = mutableListOf<InspiredBean>()

        // The website entry goes in before the TikTok entry. A null or blank URL drops its entry,
        // so with both blank the list is empty.
        if (!officialWebsiteUrl.isNullOrBlank()) {
            // Falls back to the default drawable when there is no custom one. imageRes is 0 because the
            // drawable is supplied instead.
            val pic = AiEffectProcessor.customDrawable() ?: AiEffectProcessor.defaultDrawable()

            val willBeDeleteWebsItem = InspiredBean(
                imageRes = 0,
                name = "@SampleEditorHome",
                url = officialWebsiteUrl,
                imageDrawable = pic,
            )
            items.add(
                element = willBeDeleteWebsItem
            )
        }

        if (!channel201.isNullOrBlank()) {
            val willbeKeepTiktokItem = InspiredBean(
                imageRes = R.drawable.ic_tiktok_round,
                name = "@SampleEditorVideo",
                url = channel201,
            )
            items.add(
                element = willbeKeepTiktokItem,
            )
        }

        return items
    }


    override fun loadBanner(
        i: Int,
        activity: AppCompatActivity,
        bannerLayout: FrameLayout,
        listener: AdsUtils.BannerListener
    ): Size {
        // For a valid state no banner is requested and the listener gets no callbacks; the layout
        // is hidden and 320x50 is returned.
        if (AdStateManager.isAdStateValid(i)) {
            bannerLayout.setVisibility(View.GONE)
            return Size(320, 50)
        }

        // Logs each callback under "test_ad" and then forwards it; onFail spreads its arguments
        // back out to the caller's listener.
        val closure = object : AdsUtils.BannerListener {
            override fun onLoad() {
                Logger3.logTag("test_ad", "----->")
                listener.onLoad()
            }

            override fun onClick() {
                Logger3.logTag("test_ad", "----->")
                listener.onClick()
            }

            override fun onClose() {
                Logger3.logTag("test_ad", "----->")
                listener.onClose()
            }

            override fun onShow() {
                Logger3.logTag("test_ad", "----->")
                listener.onShow()
            }

            override fun onFail(vararg objects: Any) {
                Logger3.logTag("test_ad", "----->", objects)
                listener.onFail(*objects)
            }
        }

        // Both branches show the same banner and differ only in the returned size: i = 6 gives
        // 600x400, while i = 7 gives 600x90.
        when (i) {
            9, 6, 10 -> {
                AdsUtils.showBanner(
                    activity,
                    bannerLayout,
                    closure
                )
                return Size(600, 400)
            }

            else -> {
                AdsUtils.showBanner(
                    activity,
                    bannerLayout,
                    closure
                )
                return Size(600, 90)
            }
        }
    }

}

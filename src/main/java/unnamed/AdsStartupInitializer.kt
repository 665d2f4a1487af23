/*
 * Extends AppAdsConfig with fixed overrides: subscriptions report disabled with no state,
 * getPreferredSize returns null for any value, and attaching only delegates to the parent.
 */
package unnamed

import android.app.Application
import android.util.Size

import com.belroro.ads.AdsUtils

/**
 * 广告配置：在父类判定就绪的基础上，还要求当前存在可用广告。
 */
object AdsStartupInitializer : AppAdsConfig() {
    /**
     * The deprecated subscribe screen's entry: off, since the store stand-in serves no products, so
     * `SubscribeState.resolve` gives no state.
     */
    val subscriptionApi: SubscriptionApi = object : SubscriptionApi {
        override fun isSubscribeEnabled(): Boolean = false

        override fun createSubscribeState(activity: androidx.activity.ComponentActivity): SubscribeState<*>? = null
    }

    override fun attachApplication(application: Application) {
        super.attachApplication(application)
    }

    override suspend fun isAdsReady(): Boolean {
        val ready = super.isAdsReady()
        if (!ready) return false
        // Checked only after the parent reports ready; a null current ad yields false even then.
        return AdsUtils.getCurrentAds() != null
    }
    override fun getPreferredSize(value: Int): Size? {
        return null
    }
    override fun detachApplication(application: Application) {
    }
}

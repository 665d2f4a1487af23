package unnamed

import android.os.Bundle

/**
 * Analytics action "HomeSearch". Bundle contents come from ActionBundleSource.
 */
object HomeSearchAnalytics: ActionBase, ActionBundleSource {
    override val actionName: String = "HomeSearch"
    private val TOTAL_CLICKS_KEY = "Total_feature_clicks"

    fun clicksKey(): String = TOTAL_CLICKS_KEY

    /**
     * Every key is tracked except the combined premium entry that saveParams adds.
     */
    override fun isTracked(name: String): Boolean = name != "clicks_PremiumStatus"

    /**
     * Base and extra params go in first, so the clicks key can be read. Without it, no premium
     * entry is added.
     */
    override fun saveParams(bundle: Bundle) {
        putBaseParams(bundle)
        putExtraParams(bundle)
        clicksKey().let { key ->
            val eventId = bundle.getString(key)
            if(eventId != null) {
                val simpleSubs = premiumStatus()
                bundle.putString("clicks_PremiumStatus", "$eventId&$simpleSubs")
            }
        }
    }

    /** Logs eventName under the clicks key; saveParams then adds the premium entry from it. */
    fun trackEvent(eventName: String) {
        trackEvent(clicksKey(), eventName)
    }

    /**
     * The qualified super calls pin these members to ActionBundleSource's implementation.
     */
    override fun premiumStatus(): String {
        return super<ActionBundleSource>.premiumStatus()
    }

    override fun putBaseParams(bundle: Bundle): Bundle {
        return super<ActionBundleSource>.putBaseParams(bundle)
    }

    override fun putExtraParams(bundle: Bundle): Bundle {
        return super<ActionBundleSource>.putExtraParams(bundle)
    }
}

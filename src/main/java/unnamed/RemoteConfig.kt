package unnamed

import org.json.JSONObject

/**
 * The ads channel config as AdsUtils keeps it after RemoteConfigPuller pulled it: whether the
 * channel's ads are on at all, and the switches for ads and rewarded ads. [setForceShow] turns both
 * switches on (the test mode of ShareAdsController).
 */
class RemoteConfig(
    private val enabled: Boolean,
    private val adEnabled: Boolean,
    private val rewardAdEnabled: Boolean,
) {
    private var forceShow = false

    fun isEnabled(): Boolean = enabled

    fun isAdEnabled(): Boolean = forceShow || adEnabled

    fun isRewardAdEnabled(): Boolean = forceShow || rewardAdEnabled

    fun setForceShow(forceShow: Boolean) {
        this.forceShow = forceShow
    }

    companion object {
        /** Reads the server's JSON answer; a missing switch counts as off. */
        @JvmStatic
        fun fromJson(json: String): RemoteConfig {
            val o = JSONObject(json)
            return RemoteConfig(o.optBoolean("enabled"), o.optBoolean("adEnabled"), o.optBoolean("rewardAdEnabled"))
        }
    }
}

/*
 * Routes each remote discount update by key. The purchase-list key stores configText as a list,
 * the two open keys store the open flag, and the base-url key stores the "zh" and "en" URLs.
 * "lamaV2purchaseNum" returns true without storing anything. Any other key returns false.
 */
package unnamed

import com.ralbenex.telsatec.configuration.MemberDiscount

/**
 * Stores remote config values for the lama keys in EffectSettings. The keys listed here must match
 * the branches in onConfigUpdate.
 */
class LamaConfigHandler : DiscountConfigProvider {

    private val lamaKey = "lama_2"
    private val pkLamaKey = "pk_lama"
    private val lamaBaseUrlKey = "lamaBaseUrlConfig"
    /**
     * keys returns this array, and every entry has a matching branch in applyMemberDiscount, so
     * renaming a key means changing both places.
     */
    private val youtubeId = arrayOf("lamaV2purchaseNum", "lamaV2purchaseNum2", "lama_2", "pk_lama", "lamaBaseUrlConfig")

    override suspend fun applyMemberDiscount(youtubeId: String, discount: MemberDiscount): Boolean {
        if (youtubeId == "lamaV2purchaseNum") {
            return true
        }
        if (youtubeId == "lamaV2purchaseNum2") {
            // Apply the current stack settings for this log call and restore the previous ones afterwards,
            // unless someone else changed them in the meantime
            val stackDepth = LogUtils2.config.stackDepth
            val stackOffset = LogUtils2.config.stackOffset
            // The log call and the save and restore around it run only while logging is enabled,
            // but the list is stored either way.
            if (LogUtils2.config.isEnabled) {
                val savedDepth: Int
                val savedOffset: Int
                synchronized(LogUtils2.config) {
                    savedDepth = LogUtils2.config.stackDepth
                    savedOffset = LogUtils2.config.stackOffset
                }
                LogUtils2.config.stackDepth = stackDepth
                LogUtils2.config.stackOffset = stackOffset
                try {
                    LogUtils2.d2("RCADispatchers", "lamaV2purchaseNum2: " + discount.configText)
                } finally {
                    synchronized(LogUtils2.config) {
                        if (LogUtils2.config.stackDepth == stackDepth && LogUtils2.config.stackOffset == stackOffset) {
                            LogUtils2.config.stackDepth = savedDepth
                            LogUtils2.config.stackOffset = savedOffset
                        }
                    }
                }
            }
            // A null configText leaves the stored list untouched, yet the method still returns
            // true.
            val configText: List<Int>? = discount.configText
            if (configText != null) {
                EffectSettings.setLamaPurchaseList(configText)
            }
        } else if (youtubeId == lamaKey) {
            EffectSettings.setLamaOpen(discount.open)
        } else if (youtubeId == pkLamaKey) {
            EffectSettings.setPkLamaOpen(discount.open)
        } else {
            // Unrecognised keys reach this point, and it is the only path that returns false.
            if (youtubeId != lamaBaseUrlKey) {
                return false
            }
            // Each URL is null when configUrl is missing or lacks that language key, and both are
            // passed on even when null.
            val zh = discount.configUrl?.get("zh")?.asString
            val en = discount.configUrl?.get("en")?.asString
            EffectSettings.setEraseEffectServerConfig(zh, en)
        }
        return true
    }

    override val keys: Array<String>
        get() = this.youtubeId
}

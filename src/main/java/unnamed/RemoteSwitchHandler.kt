/*
 * Maps named remote configuration entries onto EffectSettings fields. It exposes two key lists,
 * one for member discount entries and one for switch entries. Each apply method acts only on the
 * keys of its own list. It returns true when it recognised the key and false for any other key, so
 * a caller can tell whether the entry was consumed.
 */
package unnamed

import com.ralbenex.telsatec.configuration.MemberDiscount
import com.ralbenex.telsatec.configuration.RemoteConfigItem

class RemoteSwitchHandler : DiscountConfigProvider, ConfigValueApplier {

    private val memberDiscountKeys = arrayOf("openScreenSubscriptionPage", "defaultMember", "tripleMonitorSub", "savePopSubPage", "retentionPopup")

    private val remoteConfigKeys = arrayOf("YEAR_SUBSCRIPTION_50_OFF_SWITCH", "FIRST_SPLASH_MODE")

    // 会员打折配置
    override val keys: Array<String>
        get() = memberDiscountKeys

    // 开关配置
    override val switchKeys: Array<String>
        get() = remoteConfigKeys

    override suspend fun applyMemberDiscount(key: String, discount: MemberDiscount): Boolean {
        when (key) {
            "openScreenSubscriptionPage" -> {
                discount.open.also { EffectSettings.isSwitchOpenScreenSubscriptionPage = it }

            }
            "defaultMember" -> {
                // A missing switching scheme, a missing default scheme, or a value outside 0..4
                // leaves defaultProductType unchanged. For example, 5 is ignored, while 2 is
                // stored.
                discount.switchingScheme?.defaultScheme?.also {
                    // 只接受 0 到 4 的方案
                    if (it in 0..4) {
                        EffectSettings.defaultProductType = it
                    }
                }

            }
            "tripleMonitorSub" -> {
                discount.count.also { EffectSettings.guideDefaultProductType = it }
            }

            "savePopSubPage" -> {

                discount.open.also { EffectSettings.isSwitchSaveScreenSubscriptionPage = it}

            }
            "retentionPopup" -> {
                // 当open为false时两项都置为0
                if (discount.open) {

                    // configText entry 0 is the maximum frequency and entry 1 is the probability.
                    // A missing entry gives 0, so entries 3 and 20 give a frequency of 3 and a
                    // probability of 20.
                    EffectSettings.backRetainMaxFrequency = discount.configText?.getOrNull(0)?.toInt() ?: 0
                    EffectSettings.backRetainProbability = discount.configText?.getOrNull(1)?.toInt() ?: 0
                } else {
                    EffectSettings.backRetainProbability = 0
                    EffectSettings.backRetainMaxFrequency = 0
                }

            }
            else -> return false
        }
        // Every recognised key reaches here, even when the discount data left a setting unchanged.
        return true
    }

    override suspend fun applyRemoteConfig(key: String, configItem: RemoteConfigItem): Boolean {
        when (key) {
            "YEAR_SUBSCRIPTION_50_OFF_SWITCH" -> {

                // false is the default passed to getBoolValue. The log reads the value back from
                // both the item and EffectSettings.
                val value = configItem.getBoolValue(false)
                EffectSettings.isYearSubscriptionOff50Switch = value
                logD("ss", configItem, configItem.getBoolValue(false), EffectSettings.isYearSubscriptionOff50Switch)

            }

            "FIRST_SPLASH_MODE" -> {
                // 3 is the default passed to getIntValue. The log reads the mode back through
                // getFirstSplashMode, so it shows what the setter kept.
                val value = configItem.getIntValue(3)
                EffectSettings.setFirstSplashMode(value)
                logD("ss", configItem, configItem.getIntValue(3), EffectSettings.getFirstSplashMode())
            }

            else -> return false
        }
        return true
    }
}

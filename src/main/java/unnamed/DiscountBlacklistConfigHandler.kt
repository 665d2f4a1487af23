/*
 * Routes two remote config keys into cached effect settings. applyMemberDiscount matches the key
 * against the names listed in keys and stores that key's string from the discount's configUrl map
 * under a fixed setting name. It then reports whether the key was handled.
 */
package unnamed

import com.ralbenex.telsatec.configuration.MemberDiscount

class DiscountBlacklistConfigHandler : DiscountConfigProvider {
    private val shieldKeyName: String = "shieldKeys"
    private val modelBlacklistName: String = "modelBlacklist"

    override val keys: Array<String> = arrayOf(shieldKeyName, modelBlacklistName)

    /**
     * Either known key returns true even when configUrl or its entry is absent; then null is what
     * putCachedString receives.
     */
    override suspend fun applyMemberDiscount(key: String, discount: MemberDiscount): Boolean {
        when (key) {
            shieldKeyName -> {
                EffectSettings.putCachedString(
                    "TEXT_DETECTION_CPU_BLACKLIST",
                    discount.configUrl?.get(key)?.asString
                )
                return true
            }
            modelBlacklistName -> {
                EffectSettings.putCachedString(
                    "MODE_EFFECT_CPU_BLACKLIST",
                    discount.configUrl?.get(key)?.asString
                )
                return true
            }
            else -> {
                // Any other key leaves the settings untouched.
                return false
            }
        }
    }
}

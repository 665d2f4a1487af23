/*
 * Applies the urlConfig discount entry to EffectSettings: when the discount is open it stores both
 * official website URLs, otherwise it clears them; keys and applyMemberDiscount just defer to the
 * interface defaults.
 */
package unnamed

import com.ralbenex.telsatec.configuration.MemberDiscount

class ComposeUrlConfig : DiscountConfigItem {
    override val keys: Array<String>
        get() = super.keys

    override val key = "urlConfig"

    override suspend fun applyMemberDiscount(key: String, discount: MemberDiscount): Boolean {
        return super.applyMemberDiscount(key, discount)
    }

    override suspend fun applyDiscount(discount: MemberDiscount): Boolean? {
        if (discount.open) {
            val urlEn = discount.configUrl?.get("official-en")?.asString
            val urlZh = discount.configUrl?.get("official-zh")?.asString
            // Both language URLs are required, so if either is missing nothing is stored and null
            // is returned instead of true.
            if (urlEn == null || urlZh == null) {
                logD("officialEn or officialZh is null,memberDiscount = ", discount)
                return null
            }
            EffectSettings.setOfficialWebsiteUrl(urlZh, urlEn)
            return true
        }
        EffectSettings.clearOfficialWebsiteUrl()
        return true
    }
}

package unnamed

import com.ralbenex.telsatec.configuration.MemberDiscount

class AlbumSkipSubPageSetting : DiscountConfigItem {
    override val key: String = "albumSkipSubPage"

    override suspend fun applyDiscount(discount: MemberDiscount): Boolean {
        EffectSettings.isGalleryJumpSubscription = discount.open
        val whitelist = discount.configUrl?.get("whitelist")
        // A JSON array whitelist is stored as its JSON text, any other value as its string; no
        // whitelist stores null.
        val codes = when {
            whitelist?.isJsonArray == true -> whitelist.asJsonArray?.toString()
            else -> whitelist?.asString
        }
        EffectSettings.setGalleryJumpCountryCodes(codes)
        return true
    }
}

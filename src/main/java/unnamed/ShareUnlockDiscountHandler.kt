/*
 * Discount item for key "share-Unlock-Max-Times". It copies the discount's count into
 * EffectSettings.shareUnlockMaxTimes.
 */
package unnamed

import com.ralbenex.telsatec.configuration.MemberDiscount

class ShareUnlockDiscountHandler : DiscountConfigItem {

    override val key: String = "share-Unlock-Max-Times"

    override suspend fun applyMemberDiscount(
        key: String,
        discount: MemberDiscount,
    ): Boolean {
        return super.applyMemberDiscount(key, discount)
    }

    override suspend fun applyDiscount(discount: MemberDiscount): Boolean {
        EffectSettings.shareUnlockMaxTimes = discount.count
        // Reports success for every discount, whatever its count.
        return true
    }

    override val keys: Array<String>
        get() = super.keys
}

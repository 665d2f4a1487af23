package unnamed

import com.ralbenex.telsatec.configuration.MemberDiscount

class ShareUnlockDiscountHandler : DiscountConfigItem {

    override val key: String = "share-Unlock-Max-Times"

    override suspend fun applyForKey(
        key: String,
        discount: MemberDiscount,
    ): Boolean {
        return super.applyForKey(key, discount)
    }

    /**
     * Stores discount.count as the share-unlock maximum and always reports the discount as used.
     */
    override suspend fun useDiscount(discount: MemberDiscount): Boolean {
        EffectSettings.setShareUnlockMaxTimes(discount.count)
        return true
    }

    override val keys: Array<String>
        get() = super.keys
}

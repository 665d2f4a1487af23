/*
 * Handles the "losslessPhotoMagnification" discount item by copying the member's count into
 * EffectSettings.imageEnlargementFreeCount, and it always reports success.
 */
package unnamed

import com.ralbenex.telsatec.configuration.MemberDiscount

class LosslessMagnificationFlag : DiscountConfigItem {
    override val key: String = "losslessPhotoMagnification"

    override suspend fun applyDiscount(
        model: MemberDiscount,
    ): Boolean? {
        val discountCount = model.count
        EffectSettings.imageEnlargementFreeCount = discountCount
        return true
    }
}

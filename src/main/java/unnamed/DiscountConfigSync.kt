/*
 * Copies remotely supplied counts into the free-use counters of EffectSettings. The member
 * discount path matches the key against the three key properties and writes discount.count to one
 * counter, while the remote config path matches the two face mosaic literals and writes the item's
 * integer value. Both methods return true only when a key matched and a counter was written, so a
 * false result means nothing changed.
 */
package unnamed

import com.ralbenex.telsatec.configuration.MemberDiscount
import com.ralbenex.telsatec.configuration.RemoteConfigItem

class DiscountConfigSync : ConfigKeyProvider, ConfigValueApplier {
    /**
     * The branches in applyMemberDiscount compare against these property values, so the strings
     * here decide which incoming keys are accepted.
     */
    val aKeyMattingKey = "aKeyMattingNum"
    val colorRepairKey = "colorRepairNum"
    val dpiRepairKey = "dpiRepairNum"

    /**
     * Each key here needs a matching branch in applyMemberDiscount, where a key without one returns
     * false and changes nothing.
     */
    override val keys: Array<String> =
        arrayOf(aKeyMattingKey, colorRepairKey, dpiRepairKey)
    override val switchKeys: Array<String> = arrayOf(
        "FACE_MOSAIC_MILD",
        "FACE_MOSAIC_SEVERE",
    )

    override suspend fun applyMemberDiscount(
        key: String,
        discount: MemberDiscount
    ): Boolean {
        when (key) {
            aKeyMattingKey -> {
                EffectSettings.oneClickMattingFreeCount = discount.count
            }

            colorRepairKey -> {
                EffectSettings.blackWhitePhotoColoringFreeCount = discount.count
            }

            dpiRepairKey -> {
                EffectSettings.sharpnessRepairFreeCount = discount.count
            }

            else -> return false
        }
        return true
    }

    override suspend fun applyRemoteConfig(
        key: String,
        item: RemoteConfigItem
    ): Boolean {
        // A null integer value returns false before logging, leaving the current face mosaic
        // counts as they were.
        val count = item.intValue ?: return false
        Logger3.d("RCADispatchers", "key:$key, count:$count ,remoteConfigItem:$item")
        // These literals repeat switchKeys, so renaming a key means editing both places.
        when (key) {
            "FACE_MOSAIC_MILD" -> {
                EffectSettings.faceMosaicFreeMildCount = count
                return true
            }

            "FACE_MOSAIC_SEVERE" -> {
                EffectSettings.faceMosaicFreeSevereCount = count
                return true
            }
        }
        return false
    }
}

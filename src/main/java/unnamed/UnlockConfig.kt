package unnamed

import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.commont.unlock.data.OneTermData

/**
 * The watermark-removal unlock (feature type 19): the strategy mode in force
 * (EffectSettings.watermarkStrategyType through TypeConfig; 1: discount dialog with single
 * purchase, 2: free uses) and its access policy.
 */
class UnlockConfig private constructor() {

    /** The watermark unlock strategy mode in force. */
    fun getMode(): Int = TypeConfig.getType()

    /** The settings of the mode in force. */
    fun getSettings(): Settings = Settings(getMode())

    class Settings(val mode: Int) {
        fun createAccessPolicy(): AccessPolicy = AccessPolicy(mode)
    }

    /**
     * Whether the watermark may be removed. Locked unless the user is VIP or holds a use of type
     * 19 (free, reward or bought, all counted by UnlockHelper); bought single uses of the watermark
     * are the ones OneTermData keeps.
     */
    class AccessPolicy(val type: Int) {
        /** The free watermark uses left today. */
        fun remainingFreeTimes(): Int = UnlockHelper.remainingFreeCount(TYPE)

        fun isLocked(): Boolean = UnlockHelper.getInstance().isTypeLocked(TYPE)

        /** Whether a bought single use of watermark removal is held. */
        fun isPurchased(): Boolean = oneTerm.isAvailable(TYPE)

        /** Whether this mode unlocks by single purchase. */
        fun isOneTerm(): Boolean = type == 1

        /** Spends one bought single use of watermark removal, if one is held. */
        fun removeWatermark() {
            oneTerm.consume(OneTermData.mapCode(TYPE))
        }

        /** Gives back the bought single use that was set aside for an export that kept the watermark. */
        fun restoreOneTerm() {
            oneTerm.restoreType(TYPE)
            oneTerm.reclaimType(TYPE)
        }
    }

    companion object {
        private const val TYPE = 19

        val instance: UnlockConfig by lazy { UnlockConfig() }

        /** One store for all policies, so they all see the same bought uses. */
        private val oneTerm: OneTermData by lazy { OneTermData() }
    }
}

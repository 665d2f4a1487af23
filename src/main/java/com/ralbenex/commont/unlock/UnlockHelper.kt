package com.ralbenex.commont.unlock

import com.ralbenex.commont.unlock.data.UnlockData
import unnamed.VipManager

/**
 * The unlock gate of the paid features. A feature type is locked for a user who is not VIP and
 * holds no free, shared or video reward use of it (see [UnlockData]); VIP comes only from
 * [VipManager], that is from the user's own purchase.
 */
class UnlockHelper private constructor() {

    /** Per-type free and reward uses, kept until the next local midnight. */
    val unlockData: UnlockData by lazy { UnlockData() }

    fun isVip2(): Boolean = VipManager.getInstance().isVip()

    /** True while [type] may not be used: not VIP and no use of it left. */
    fun isTypeLocked(type: Int): Boolean {
        if (isVip2()) return false
        unlockData.refreshIfExpired()
        return unlockData.isLocked(type)
    }

    companion object {
        private val shared: UnlockHelper by lazy { UnlockHelper() }

        /** Whether AI painting results get the watermark (when the user is not VIP). */
        @JvmStatic
        var isEnabled: Boolean = true
            private set

        @JvmStatic
        fun getInstance(): UnlockHelper = shared

        @JvmStatic
        fun setEnabledStatic(enabled: Boolean) {
            isEnabled = enabled
        }

        /**
         * True when [type] is locked for the current user. Nothing is shown here, whatever
         * [interruptIfNeeded] says: this check has no activity to show a dialog in.
         */
        @JvmStatic
        @JvmOverloads
        fun checkUnlockByTypeNoActivity(type: Int, interruptIfNeeded: Boolean = true): Boolean =
            shared.isTypeLocked(type)

        /** The free uses of [type] left today. */
        @JvmStatic
        fun remainingFreeCount(type: Int): Int {
            val data = shared.unlockData
            data.refreshIfExpired()
            return data.getSpecialRewardTimes2(type)
        }

        /**
         * Records one use of [type]: a user who is not VIP spends a pending reward or a free use
         * of it, and the counts are saved.
         */
        @JvmStatic
        fun recordUnlock(type: Int) {
            if (shared.isVip2()) return
            val data = shared.unlockData
            data.consumeSpecialReward(type)
            data.saveDataMap()
        }
    }
}

package unnamed

import com.ralbenex.commont.unlock.UnlockHelper

/**
 * The user's access to the paid [unlockType] as the VIP banner reads it: 0 member (no banner),
 * 1 still usable (free uses left), 2 locked.
 */
class UnlockAccessSource(private val unlockType: Int) {
    fun currentState(): Int = when {
        VipManager.getInstance().isVip() -> 0
        UnlockHelper.getInstance().isTypeLocked(unlockType) -> 2
        else -> 1
    }
}

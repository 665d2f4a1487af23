package unnamed

import androidx.activity.ComponentActivity
import com.ralbenex.commont.unlock.UnlockHelper

/**
 * Search unlock strategy 2: the search itself is locked for users who are not VIP; unlocking it
 * goes through the same unlock flow as VipUnlockAction (strategy 1) does for results.
 */
class VipUnlockPolicy : CachedStrategyRegistry() {
    override fun isUnlockRequired(): Boolean = true

    override fun isSearchUnlockEnabled(): Boolean = true

    override fun isSearchFieldUnlockable(): Boolean = !VipManager.getInstance().isVip()

    override suspend fun unlockSearch(activity: ComponentActivity?): Boolean {
        if (activity == null) return UnlockHelper.getInstance().awaitUnlockFromCurrentActivity()
        return UnlockHelper.getInstance().awaitUnlockDialog(activity)
    }
}

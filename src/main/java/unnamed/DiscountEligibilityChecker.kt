package unnamed

import androidx.activity.ComponentActivity

/**
 * Whether the discount shortcut may be offered: only when the store holds a purchase record for
 * this user. With no record (or no store behind VipManager) the answer is false.
 */
object DiscountEligibilityChecker {

    suspend fun isEligible(activity: ComponentActivity): Boolean {
        return VipManager.getInstance().restorePurchases(activity)
    }
}

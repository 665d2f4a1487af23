/*
 * Decides whether a feature can be unlocked with free uses and runs the suspend unlock flow. The
 * flow checks the quota, shows the helper's dialog, and, if the type is still locked, shows a
 * discount dialog and returns its result. Only features 8, 11 and 16 have quotas.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.ralbenex.commont.unlock.UnlockHelper

class UnlockChecker : UnlockPolicy {

    override fun isUnlockable(helper: UnlockHelper,feature: Int, unlockIndex: Int): Boolean {
        // Both a non-negative index and a positive quota are needed; feature 11 with
        // aiExtensionFreeCount 0 gives false.
        return unlockIndex > -1 && getUnlockLimit(feature) > 0
    }

    override suspend fun tryUnlock(
        helper: UnlockHelper,
        feature: Int,
        unlockIndex: Int,
        activity: AppCompatActivity
    ): Boolean {
        val limit = getUnlockLimit(feature)
        Logger.e(limit, feature, unlockIndex)
        if (limit <= 0) {
            return false
        }
        // The third argument is false only for feature 8.
        if (!helper.awaitDialogResult(activity, limit, feature != 8)) {
            return false
        }
        // If this succeeds, the method returns before the discount dialog is shown and before
        // isOneTermLocked runs.
        if (!helper.isTypeLocked(feature)) {
            return true
        }
        val dialog = helper.createDiscountDialog(activity)
        val unlocked = dialog.awaitResult(
            feature,
            helper.unlockData,
            unlockIndex,
            helper.getUnlockKey(unlockIndex)
        )
        // Runs after the discount dialog; the returned value does not depend on this call.
        helper.isOneTermLocked(feature, unlockIndex)
        return unlocked
    }

    // Free uses left for the given feature type, 0 for types without a quota
    fun getUnlockLimit(feature: Int): Int {
        return when (feature) {
            8 -> EffectSettings.aiPaintingFreeCount
            11 -> EffectSettings.aiExtensionFreeCount
            16 -> EffectSettings.oneClickMattingFreeCount
            else -> 0
        }
    }

}

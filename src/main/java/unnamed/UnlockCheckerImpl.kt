/*
 * Decides unlocking for a position. Positions that are not locked pass at once; otherwise a
 * discount dialog is shown and its answer is returned.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.ralbenex.commont.unlock.UnlockHelper

class UnlockCheckerImpl: UnlockPolicy{

    override suspend fun tryUnlock(
        unlockHelper: UnlockHelper,
        position: Int,
        type: Int,
        activity: AppCompatActivity
    ): Boolean {
        val vip = !unlockHelper.isTypeLocked(position)
        if (vip)
            return true
        val dialog = unlockHelper.createDiscountDialog(activity,this)
        val data = unlockHelper.unlockData
        val price = unlockHelper.getUnlockKey(type)
        // Suspends until the dialog gives its answer.
        val isUnlock = dialog.awaitResult(position, data,type,price, true)
        unlockHelper.isOneTermLocked(position, type)
        return isUnlock
    }

    override fun isUnlockable(unlockHelper: UnlockHelper, position: Int, type: Int): Boolean {
        // Only odd positions count as unlockable. Example: 3 and 1 gives 1, so true; 4 gives
        // false.
        return (position and 1) != 0
    }

}

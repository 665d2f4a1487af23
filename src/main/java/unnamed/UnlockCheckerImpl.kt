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
        // A VIP result returns true at once, and no discount dialog is shown.
        val vip = unlockHelper.checkVip(activity, position)
        if (vip)
            return true
        val dialog = unlockHelper.createDiscountDialog(activity,this)
        val data = unlockHelper.unlockData
        val price = unlockHelper.priceOf(type)
        val isUnlock = dialog.showAndAwait(position, data,type,price, true)
        // Called after the dialog closes, whether or not it unlocked.
        unlockHelper.onDiscountDialogResult(position, type)
        return isUnlock
    }

    override fun isUnlockable(unlockHelper: UnlockHelper, position: Long): Boolean {
        // Decided from the position's flag alone.
        return position.hasFlag(1)
    }

}

/*
 * Unlocks by showing the helper's discount dialog and suspending until it returns a result. It
 * then calls isOneTermLocked and returns the dialog's result.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.commont.unlock.dialog.UnlockDiscountAsyncDialog

/**
 * 自定义解锁折扣策略类，已扩展 UnlockPolicy。
 */
class UnlockDiscountStrategy : UnlockPolicy {
    override suspend fun tryUnlock(
        helper: UnlockHelper, drawableRes: Int, force: Int, activity: AppCompatActivity
    ): Boolean {
        val dialog: UnlockDiscountAsyncDialog = helper.createDiscountDialog(activity)
        val unlockData = helper.unlockData
        val result = dialog.awaitResult(
            drawableRes,
            unlockData,
            force,
            helper.getUnlockKey(force)
        )
        // The return value of this call is discarded, so the dialog's result decides the outcome
        // on its own.
        helper.isOneTermLocked(drawableRes, force)
        return result

    }

    /**
     * Every resource and force value counts as unlockable under this policy.
     */
    override fun isUnlockable(helper: UnlockHelper, drawableRes: Int, force: Int): Boolean {
        return true
    }
}

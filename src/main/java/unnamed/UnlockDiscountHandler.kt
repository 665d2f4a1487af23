/*
 * Decides whether a feature may be unlocked and, if it is still locked, shows a discount dialog
 * and suspends until it returns a result. isUnlockable answers from the key, the VIP expiry and
 * the type limit. tryUnlock goes straight to the dialog path, which returns true early when the
 * helper reports the type as already unlocked.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.commont.unlock.data.UnlockData

open class UnlockDiscountHandler: UnlockPolicy {
    override fun isUnlockable(
        unlockHelper: UnlockHelper,
        unlockKey: Int,
        state: Int,
    ): Boolean {
        if (unlockKey == 12) {
            return true
        }
        // With an expired VIP, every key except 10 passes regardless of its limit.
        if (VipManager.getInstance().isExpired()) {
            return unlockKey != 10
        }
        // && binds tighter than ||, so key 11 always passes. Any other key except 10 needs a type
        // limit of 0 or less: key 5 with a limit of 3 gives false.
        return unlockKey != 10 && UnlockData.getTypeLimit(unlockKey) <= 0 || unlockKey == 11
    }
    override suspend fun tryUnlock(
        unlockHelper: UnlockHelper,
        unlockList: Int,
        unlockKey: Int,
        activity: AppCompatActivity
    ): Boolean {
        return showUnlockDiscountDialog(unlockHelper, unlockList, unlockKey, activity)
    }
    private suspend fun showUnlockDiscountDialog(
        unlockHelper: UnlockHelper,
        diamondFun: Int,
        unlockKey: Int,
        mActivity: AppCompatActivity
    ): Boolean {
        // 1. 检查是否已解锁
        val hasUnlock =  !unlockHelper.isTypeLocked(diamondFun)
        if(hasUnlock){
            return true
        }
        LogUtils2.log("=======",unlockKey,unlockHelper.getUnlockKey(unlockKey))
        // 2. 启动异步流程
        return unlockHelper.createDiscountDialog(mActivity).awaitResult(
            diamondFun,
            unlockHelper.unlockData,
            unlockKey,
            unlockHelper.getUnlockKey(unlockKey)
        ).apply {
            // apply runs isOneTermLocked after the dialog finishes and drops its result, so the
            // dialog's Boolean is returned unchanged.
            unlockHelper.isOneTermLocked(diamondFun, unlockKey)
        }
    }
}

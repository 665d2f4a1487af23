/*
 * Feature strategy that gates unlock type 19 through UnlockHelper and a discount dialog. isEnabled
 * and show each check the lock state first. show returns true at once when the type is unlocked;
 * otherwise it returns the dialog's awaited result.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.ralbenex.commont.unlock.UnlockHelper

open class UnlockStrategy : ActivityFeatureStrategy() {
    override val type: Int = 1
    override fun isEnabled(): Boolean {
        // A locked VIP item makes this false without consulting checkUnlockByTypeNoActivity.
        return if (!UnlockHelper.isVipItemLocked(19)) {
            UnlockHelper.checkUnlockByTypeNoActivity(
                19,
                false
            )
        } else {
            false
        }
    }

    override fun isVisible(): Boolean = true
    override fun markShown() {
        // VIP users keep the special reward; only non-VIP users consume it.
        if(VipManager.getInstance().isVip().not()){
            UnlockHelper.getInstance().unlockData.consumeSpecialReward(19)
        }
    }

    suspend override fun show(
        activity: AppCompatActivity,
        type: Int,
        lockBean: UnlockPolicy?
    ): Boolean {
        val helper = UnlockHelper.getInstance()
        val disUnlock = !helper.isTypeLocked(19)
        if (disUnlock) {
            return true
        }

        // 折扣提醒
        val unlockDialogDis = UnlockHelper.getInstance().createDiscountDialog(activity, lockBean)
        val data =unlockDialogDis.awaitResult(
            19,
            helper.unlockData,
            type,
            helper.getUnlockKey(type)
        )
        helper.isOneTermLocked(19, type)
        return data
    }
}

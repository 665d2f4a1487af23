/*
 * Decides whether the face mosaic effects of type 20 and 21 can be opened, and runs the dialogs
 * that open them. tryUnlock reads the free-use count for the type from EffectSettings and, when it
 * is positive, waits on the helper's first dialog. It moves on to an awaited discount dialog only
 * when that dialog succeeds but the type is still locked. A count of zero or less goes straight to
 * the discount dialog.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.commont.unlock.data.UnlockData
import com.ralbenex.commont.unlock.dialog.UnlockDiscountAsyncDialog

class FaceMosaicUnlockRule : UnlockPolicy {
    override fun isUnlockable(
        helper: UnlockHelper,
        type: Int,
        subType: Int
    ): Boolean = type == 20 || type == 21

    override suspend fun tryUnlock(
        helper: UnlockHelper,
        type: Int,
        param: Int,
        activity: AppCompatActivity
    ): Boolean {
        // Assigned exactly once in every branch of the when below; an unknown type gets 0 and so
        // takes the discount-dialog path.
        val needUseTime: Int

        when (type) {
            20 ->{
                needUseTime =  EffectSettings.faceMosaicFreeMildCount
            }
            21 ->{
                needUseTime =  EffectSettings.faceMosaicFreeSevereCount
            }
            else ->{
                Logger3.log("FaceMosaicUnlockRule", "useRuleUnlock: type is not valid")
                needUseTime = 0
            }
        }

        if (needUseTime > 0) {
            val result = helper.awaitDialogResult(activity, needUseTime, false)
            // A false result here skips the discount dialog entirely and falls through to return
            // false.
            if (result) {
                if (!helper.isTypeLocked(type)) {
                    return true
                }
                // Feature unlock failed: fall back to the discount dialog
                val dialog: UnlockDiscountAsyncDialog = helper.createDiscountDialog(activity, this)
                return dialog.awaitResult(
                    type,
                    helper.unlockData,
                    param,
                    helper.getUnlockKey(param)
                ).also {
                    // also runs isOneTermLocked after the dialog finishes and keeps the dialog's
                    // result as the value returned.
                    helper.isOneTermLocked(type, param)
                }
            }
        } else {
            // No free uses configured: go straight to the unlock dialog
            val dialog: UnlockDiscountAsyncDialog = helper.createDiscountDialog(activity)
            return dialog.awaitResult(
                type,
                helper.unlockData,
                param,
                helper.getUnlockKey(param)
            ).also {
                helper.isOneTermLocked(type, param)
            }
        }
        return false

    }

    /**
     * Both checks answer false for every type and data.
     */
    override fun canUnlock(type: Int, data: UnlockData): Boolean {
        return false
    }

    override fun hasCredits(type: Int, data: UnlockData): Boolean {
        return false
    }
}

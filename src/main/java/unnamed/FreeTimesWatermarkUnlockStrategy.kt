/*
 * Unlock strategy of type 2 whose free watermark uses are tracked under key 19 through
 * UnlockHelper and UnlockData. show stops when the limit is zero, waits for a dialog result, then
 * hands off to the base show. markShown records a use, consume spends one, and isEnabled and
 * freeTimes are derived from the limit and usedTimes.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.commont.unlock.data.UnlockData

class FreeTimesWatermarkUnlockStrategy : UnlockStrategy() {

    override val type = 2

    override suspend fun show(
        activity: AppCompatActivity,
        id: Int,
        callback: UnlockPolicy?
    ): Boolean {
        val helper = UnlockHelper.getInstance()
        val watermarkMaxCount = freeCount
        logD("WatermarkUnlockStrategy", "freeCount = $watermarkMaxCount")

        // A limit of zero or less means no free uses, so no dialog is shown.
        if (watermarkMaxCount <= 0) {
            return false
        }

        val isFree = helper.awaitDialogResult(activity, watermarkMaxCount, false)
        if (!isFree) return false
        return super.show(activity, id, callback)
    }

    override val freeCount: Int
        get() = UnlockData.getTypeLimit(19)

    override val usedTimes: Int
        get() = UnlockHelper.remainingFreeCount(19)

    override fun consume() {
        UnlockHelper.getInstance().usageRecorder().consume(19)
    }

    override fun isEnabled(): Boolean {
        if (!super.isEnabled()) {
            logE("FreeTimesWatermarkUnlockStrategy", "isLock false")
            return false
        }

        logE("FreeTimesWatermarkUnlockStrategy", "isLock true", usedTimes)
        // Enabled only when the base check passes and usedTimes is zero or below.
        return usedTimes <= 0
    }

    override val freeTimes: Int
        get() {
            val times = freeCount - usedTimes
            // Clamped at zero: a limit of 3 with usedTimes 5 gives 0, and a limit of 5 with
            // usedTimes 2 gives 3.
            return if (times < 0) {
                0
            } else {
                times
            }
        }

    override fun markShown() {
        // VIP users leave no record under key 19.
        if (VipManager.getInstance().isVip()) return
        UnlockHelper.getInstance().usageRecorder().record(19)
    }
}

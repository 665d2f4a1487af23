package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.commont.unlock.data.UnlockData

/**
 * A rule of its own for unlocking some features: [isUnlockable] says whether the rule takes
 * [type] at [param], and [tryUnlock] runs its flow, answering whether the feature was unlocked.
 * The unlock dialog asks the rule which buttons to offer.
 */
interface UnlockPolicy {

    fun isUnlockable(helper: UnlockHelper, type: Int, param: Int): Boolean

    suspend fun tryUnlock(helper: UnlockHelper, type: Int, param: Int, activity: AppCompatActivity): Boolean

    /** Whether the dialog offers the video unlock; as without a rule, only to a VIP user. */
    fun canUnlock(type: Int, data: UnlockData): Boolean = UnlockHelper.getInstance().isVip2()

    /** Whether the dialog offers the share unlock; as without a rule, when its limit is above 0. */
    fun hasCredits(type: Int, data: UnlockData): Boolean = data.getUnlockLimit(type) > 0
}

package unnamed

import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.commont.unlock.data.UnlockData
import com.tencent.mmkv.MMKV

/**
 * The free uses of an unlock type: [consume] spends one (as UnlockHelper.recordUnlock: a user who
 * is not VIP spends a pending reward or free use, and the counts are saved); [record] counts one
 * showing of the free-use offer, kept in MMKV.
 */
class UsageRecorder internal constructor() {
    fun consume(type: Int) {
        UnlockHelper.recordUnlock(type)
    }

    fun record(type: Int) {
        MMKV.defaultMMKV().encode(key(type), countOf(type) + 1)
    }

    fun countOf(type: Int): Int = MMKV.defaultMMKV().decodeInt(key(type), 0)

    private fun key(type: Int) = "usage_record_$type"
}

private val sharedRecorder: UsageRecorder by lazy { UsageRecorder() }

/** The app's one [UsageRecorder]. */
fun UnlockHelper.usageRecorder(): UsageRecorder = sharedRecorder

/**
 * True when [type] can be had through VIP alone: the user is not VIP and the type grants no free
 * uses a day (its limit is 0).
 */
fun UnlockHelper.Companion.isVipItemLocked(type: Int): Boolean =
    !UnlockHelper.getInstance().isVip2() && UnlockData.getTypeLimit(type) <= 0

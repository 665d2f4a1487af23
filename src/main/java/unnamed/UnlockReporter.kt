package unnamed

import com.ralbenex.commont.unlock.UnlockHelper
import com.tencent.mmkv.MMKV

/**
 * Counts, per unlock type, the exports that started with that type's unlock in play; the counts
 * are kept in MMKV.
 */
class UnlockReporter internal constructor() {
    fun report(type: Int) {
        MMKV.defaultMMKV().encode(key(type), countOf(type) + 1)
    }

    fun countOf(type: Int): Int = MMKV.defaultMMKV().decodeInt(key(type), 0)

    private fun key(type: Int) = "unlock_report_$type"
}

private val sharedReporter: UnlockReporter by lazy { UnlockReporter() }

/** The app's one [UnlockReporter]. */
val UnlockHelper.reporter: UnlockReporter
    get() = sharedReporter

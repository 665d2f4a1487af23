package unnamed

import android.util.Log

/** How often each erase effect ran in this process; each run is also written to the log. */
object EffectStats {
    private const val TAG = "EffectStats"

    private val counts = HashMap<String, Int>()

    @JvmStatic
    fun record(effect: String) {
        val count = synchronized(counts) { (counts[effect] ?: 0).plus(1).also { counts[effect] = it } }
        LogPrinter.print(Log.INFO, TAG, arrayOf(effect, count))
    }
}

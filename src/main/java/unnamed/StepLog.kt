package unnamed

import android.os.SystemClock
import android.util.Log

/**
 * A log of the steps of one check: begin starts it, each log writes its values with the time
 * since begin, through LogPrinter under the tag "StepLog".
 */
object StepLog {
    private const val TAG = "StepLog"

    private val startedAt = ThreadLocal<Long>()

    @JvmStatic
    fun begin(message: String) {
        startedAt.set(SystemClock.elapsedRealtime())
        LogPrinter.print(Log.DEBUG, TAG, arrayOf(message))
    }

    @JvmStatic
    fun log(message: String, vararg values: Any?) {
        val start = startedAt.get()
        val elapsed = if (start == null) "" else "+${SystemClock.elapsedRealtime() - start}ms"
        LogPrinter.print(Log.DEBUG, TAG, arrayOf(elapsed, message, *values))
    }
}

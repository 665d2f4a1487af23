package unnamed

import android.os.SystemClock
import android.util.Log

/**
 * Times steps of a task: [start] sets the mark, [trace] logs a step with the time since the last mark and moves
 * the mark, [traceEnd] logs the time since the last mark and clears it. [d] and [log] write plain entries.
 */
object TraceLog {
    private const val TAG = "TraceLog"

    @JvmStatic
    val instance: TraceLog get() = this

    @Volatile
    private var mark = 0L

    private fun elapsed(): Long {
        val now = SystemClock.elapsedRealtime()
        val since = if (mark == 0L) 0L else now - mark
        mark = now
        return since
    }

    @JvmStatic
    fun start(label: String) {
        mark = SystemClock.elapsedRealtime()
        LogPrinter.print(Log.DEBUG, TAG, arrayOf(label))
    }

    @JvmStatic
    fun trace(label: String) = LogPrinter.print(Log.DEBUG, TAG, arrayOf(label, "+${elapsed()} ms"))

    @JvmStatic
    fun traceEnd(label: String) {
        LogPrinter.print(Log.DEBUG, TAG, arrayOf(label, "+${elapsed()} ms"))
        mark = 0L
    }

    @JvmStatic fun d(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun log(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
}

package unnamed

import android.util.Log

/** A debug logger: every call writes one entry through LogPrinter under the tag "DebugLog". */
object DebugLog {
    private const val TAG = "DebugLog"

    @JvmStatic
    val instance: DebugLog get() = this

    @JvmStatic
    val config: LogFrameState get() = LogPrinter.frames
    @JvmStatic
    val state: LogFrameState get() = LogPrinter.frames

    fun settings(): LogFrameState = LogPrinter.frames
    fun config(): LogFrameState = LogPrinter.frames

    @JvmStatic fun log(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun d(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun print(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
}

/** Debug log line of the liquify screen and its freeze guide. */
fun debugLog(message: String) = DebugLog.log(message)

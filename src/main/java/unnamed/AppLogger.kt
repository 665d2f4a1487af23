package unnamed

import android.util.Log

/** A debug logger: every call writes one entry through LogPrinter under the tag "AppLogger". */
object AppLogger {
    private const val TAG = "AppLogger"

    @JvmStatic
    val config: LogFrameState get() = LogPrinter.frames
    @JvmStatic
    val logScope: LogFrameState get() = LogPrinter.frames

    @JvmName("configOf")
    fun getConfig(): LogFrameState = LogPrinter.frames
    fun logState(): LogFrameState = LogPrinter.frames

    @JvmStatic fun log(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun d(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun debug(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun info(vararg args: Any?) = LogPrinter.print(Log.INFO, TAG, args)
    @JvmStatic fun warn(vararg args: Any?) = LogPrinter.print(Log.WARN, TAG, args)
    @JvmStatic fun e(vararg args: Any?) = LogPrinter.print(Log.ERROR, TAG, args)
    @JvmStatic fun error(vararg args: Any?) = LogPrinter.print(Log.ERROR, TAG, args)
}

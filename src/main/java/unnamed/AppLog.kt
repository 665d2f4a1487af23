/*
 * Logs under the tag "AppLog", and every method hands its arguments to LogPrinter.print at a fixed
 * priority. So the many names differ only in level: log, d, debug, print and logcat use DEBUG, v
 * uses VERBOSE, info uses INFO, warn and reportInvalidInput use WARN, and e and error use ERROR.
 */
package unnamed

import android.util.Log

/** A debug logger: every call writes one entry through LogPrinter under the tag "AppLog". */
object AppLog {
    private const val TAG = "AppLog"

    /**
     * All four accessors read LogPrinter.frames and keep nothing of their own here, so they give
     * the same state that AppLogger's accessors give.
     */
    @JvmStatic
    val config: LogFrameState get() = LogPrinter.frames
    @JvmStatic
    val settings: LogFrameState get() = LogPrinter.frames

    fun config(): LogFrameState = LogPrinter.frames
    fun settings(): LogFrameState = LogPrinter.frames

    /** Records that a caller was handed input it cannot use. */
    @JvmStatic
    fun reportInvalidInput() = LogPrinter.print(Log.WARN, TAG, arrayOf("invalid input"))

    @JvmStatic fun log(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun d(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun debug(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun print(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun logcat(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun v(vararg args: Any?) = LogPrinter.print(Log.VERBOSE, TAG, args)
    @JvmStatic fun info(vararg args: Any?) = LogPrinter.print(Log.INFO, TAG, args)
    @JvmStatic fun warn(vararg args: Any?) = LogPrinter.print(Log.WARN, TAG, args)
    @JvmStatic fun e(vararg args: Any?) = LogPrinter.print(Log.ERROR, TAG, args)
    @JvmStatic fun error(vararg args: Any?) = LogPrinter.print(Log.ERROR, TAG, args)
}

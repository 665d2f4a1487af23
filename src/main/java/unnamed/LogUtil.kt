/*
 * Six debug and info entry points, all printing through LogPrinter under one tag, plus two ways to
 * reach the shared LogFrameState.
 */
package unnamed

import android.util.Log

/** A debug logger: every call writes one entry through LogPrinter under the tag "LogUtil". */
object LogUtil {
    private const val TAG = "LogUtil"

    /**
     * The same object as LogPrinter.frames, so changing it also changes every other facade's
     * output.
     */
    @JvmStatic
    val config: LogFrameState get() = LogPrinter.frames

    fun settings(): LogFrameState = LogPrinter.frames

    @JvmStatic fun log(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun d(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun debug(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun print(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun printTagged(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun i(vararg args: Any?) = LogPrinter.print(Log.INFO, TAG, args)
}

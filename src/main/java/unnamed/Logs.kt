package unnamed

import android.util.Log

/** A debug logger: every call writes one entry through LogPrinter under the tag "Logs". */
object Logs {
    private const val TAG = "Logs"

    @JvmStatic fun log(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun i(vararg args: Any?) = LogPrinter.print(Log.INFO, TAG, args)
    @JvmStatic fun warn(vararg args: Any?) = LogPrinter.print(Log.WARN, TAG, args)
}

/** Writes one error entry through LogPrinter under the tag "Logs". */
fun logE(vararg args: Any?) = LogPrinter.print(Log.ERROR, "Logs", args)

/** Writes one debug entry through LogPrinter under the tag "Logs". */
fun logD(vararg args: Any?) = LogPrinter.print(Log.DEBUG, "Logs", args)

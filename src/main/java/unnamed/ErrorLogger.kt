package unnamed

import android.util.Log

/** Writes errors the app goes on after (messages, values, throwables) to the error log; fail throws. */
object ErrorLogger {
    private const val TAG = "ErrorLogger"

    @JvmStatic
    fun log(vararg parts: Any?) = LogPrinter.print(Log.ERROR, TAG, parts)

    @JvmStatic
    fun error(vararg parts: Any?) = LogPrinter.print(Log.ERROR, TAG, parts)

    @JvmStatic
    fun report(vararg parts: Any?) = LogPrinter.print(Log.ERROR, TAG, parts)

    @JvmStatic
    fun fail(message: String): Nothing = throw IllegalStateException(message)
}

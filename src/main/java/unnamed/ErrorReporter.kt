package unnamed

import android.util.Log

/**
 * Records errors that the app survives: report and reportError write the parts (messages, throwables) to the
 * error log with the caller's stack. fail and the unsupported-call helpers throw instead.
 */
object ErrorReporter {
    private const val TAG = "ErrorReporter"

    @JvmStatic
    fun report(vararg parts: Any?) = LogPrinter.print(Log.ERROR, TAG, parts)

    @JvmStatic
    fun reportError(vararg parts: Any?) = LogPrinter.print(Log.ERROR, TAG, parts)

    @JvmStatic
    fun error(vararg parts: Any?) = LogPrinter.print(Log.ERROR, TAG, parts)

    @JvmStatic
    fun reportUnsupported(vararg parts: Any?) = LogPrinter.print(Log.ERROR, TAG, parts)

    @JvmStatic
    fun fail(message: String): Nothing = throw IllegalStateException(message)

    @JvmStatic
    fun throwUnsupported(message: String): Nothing = throw UnsupportedOperationException(message)

    @JvmStatic
    fun throwUnsupportedOperation(message: String): Nothing = throw UnsupportedOperationException(message)
}

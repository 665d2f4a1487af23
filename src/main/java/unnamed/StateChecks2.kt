package unnamed

import android.util.Log

/** fail throws IllegalStateException with the message; report writes it to the error log. */
object StateChecks2 {
    @JvmStatic
    fun fail(message: String): Nothing = throw IllegalStateException(message)

    @JvmStatic
    fun report(message: String) = LogPrinter.print(Log.ERROR, "StateChecks2", arrayOf(message))
}

package unnamed

import android.util.Log

/** Argument and state checks: each throws with the given message, except reportError and report, which log it. */
object Preconditions3 {
    @JvmStatic
    fun fail(message: String): Nothing = throw IllegalStateException(message)

    @JvmStatic
    fun warn(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic
    fun require(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic
    fun illegalArgument(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic
    fun reportError(message: String) = LogPrinter.print(Log.ERROR, "Preconditions3", arrayOf(message))

    @JvmStatic
    fun report(message: String) = LogPrinter.print(Log.ERROR, "Preconditions3", arrayOf(message))
}

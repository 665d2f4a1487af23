package unnamed

/** State checks that throw IllegalStateException with the given message. */
object ErrorReporter4 {
    @JvmStatic
    fun fail(message: String): Nothing = throw IllegalStateException(message)

    @JvmStatic
    fun report(message: Any?): Nothing = throw IllegalStateException(message.toString())
}

package unnamed

/**
 * Crash reporting: uncaught exceptions and reported faults go to the analytics log
 * (SafeBundleWriter); an uncaught one is then handed to the handler that was installed before.
 */
object CrashHandler {

    fun init() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // Installing twice would report each crash twice.
        if (previous is Handler) return
        Thread.setDefaultUncaughtExceptionHandler(Handler(previous))
    }

    @JvmStatic
    fun report(e: Throwable) {
        SafeBundleWriter.INSTANCE.logException(e)
    }

    private class Handler(private val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(t: Thread, e: Throwable) {
            try {
                report(e)
            } finally {
                previous?.uncaughtException(t, e)
            }
        }
    }
}

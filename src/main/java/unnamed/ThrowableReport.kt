package unnamed

/** Logs this throwable through the app's error reporter. */
fun Throwable.report() = ErrorReporter.report(this)

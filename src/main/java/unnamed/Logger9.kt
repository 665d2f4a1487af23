package unnamed

/**
 * A logger that takes entries at or above [level] (LogLevel is ordered from least to most severe).
 */
interface Logger9 {
    var level: LogLevel

    fun log(tag: String, level: LogLevel, message: String?, throwable: Throwable?)

    enum class LogLevel {
        Debug,
        Info,
        Warn,
        Error,
    }
}

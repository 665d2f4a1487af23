/*
 * Writes FINE-level log lines for queued tasks, each prefixed by the queue name, with the message
 * padded to 22 characters. timeRun reads the queue clock only when FINE is enabled and logs a
 * start line, then a finished or failed line with the elapsed time. logLazy builds its message
 * only when FINE is enabled.
 */
package unnamed

import java.util.logging.Level
import java.util.logging.Logger

fun logLine(
    log: Logger,
    task: QueueTask,
    queue: TaskQueue,
    message: String
) = writeLogLine(log, task, queue, message)

/**
 * Rounds nanoseconds half away from zero into µs, ms or s, then left-pads to 6 characters; for
 * example 1_500_000 gives (1_500_000 + 500_000) / 1_000_000 = 2 ms, while 999_499 stays at 999 µs.
 */
fun formatDuration(t: Long): String = when {
    t <= -999_500_000L -> "${(t - 500_000_000L) / 1_000_000_000L} s "
    t <= -999_500L -> "${(t - 500_000L) / 1_000_000L} ms"
    t <= 0L -> "${(t - 500L) / 1_000L} \u00b5s"
    t < 999_500L -> "${(t + 500L) / 1_000L} \u00b5s"
    t < 999_500_000L -> "${(t + 500_000L) / 1_000_000L} ms"
    else -> "${(t + 500_000_000L) / 1_000_000_000L} s "
}.padStart(6)

fun writeLogLine(
    log: Logger,
    task: QueueTask,
    queue: TaskQueue,
    message: String
) = log.fine("${queue.queueName} ${message.padEnd(22)}: ${task.name}")

inline fun <T> timeRun(
    log: Logger,
    task: QueueTask,
    queue: TaskQueue,
    function: () -> T
): T {
    val isLoggable = log.isLoggable(Level.FINE)
    val startNanos = when {
        isLoggable -> {
            queue.timer().clock().nanoTime().also {
                logLine(log, task, queue, "starting")
            }
        }
        else -> -1L
    }

    // This flag is set only after function returns, so an exception leaves it false and the
    // finally block logs a failed run while the exception still propagates.
    var completedNormally = false
    try {
        return function().also { completedNormally = true }
    } finally {
        when {
            isLoggable && completedNormally ->
                logLine(log, task, queue, "finished run in ${formatDuration(queue.timer().clock().nanoTime() - startNanos)}")
            isLoggable ->
                logLine(log, task, queue, "failed a run in ${formatDuration(queue.timer().clock().nanoTime() - startNanos)}")
        }
    }
}


fun logLazy(
    log: Logger,
    task: QueueTask,
    queue: TaskQueue,
    function: () -> String
) = when {
    log.isLoggable(Level.FINE) -> logLine(log, task, queue, function())
    else -> {}
}

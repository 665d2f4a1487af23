package unnamed

import android.util.Log

/**
 * Writes one entry for the log facades (Logger3, Logger, AppLog, ...): the caller's file and thread, [frames]
 * count frames of its stack from [frames] offset, then each argument on its own line, formatted as LogUtils2 does.
 */
object LogPrinter {
    /** One state for every facade; they are one logger under several names. */
    @JvmField
    val frames = LogFrameState()

    fun print(priority: Int, tag: String, args: Array<out Any?>) {
        if (!frames.isEnabled) return
        val stack = Throwable().stackTrace
        // Skips this method and the facade's method that called it.
        val first = (2 + frames.offset).coerceIn(0, stack.size - 1)
        val caller = stack[first]
        val message = buildString {
            append("FileName: ").append(LogUtils2.getSourceFileName(caller))
                .append(" , ThreadName: ").appendLine(Thread.currentThread().name)
            for (i in first until minOf(first + frames.count, stack.size)) {
                append("|| at ").appendLine(stack[i])
            }
            append(LogUtils2.formatArgs(*args))
        }
        Log.println(priority, tag, message)
    }

    /** Runs [block] with the current stack settings and puts back the previous ones unless changed meanwhile. */
    inline fun <T> scoped(block: () -> T): T {
        val count = frames.count
        val offset = frames.offset
        val saved = synchronized(frames) { frames.count to frames.offset }
        frames.count = count
        frames.offset = offset
        try {
            return block()
        } finally {
            synchronized(frames) {
                if (frames.count == count && frames.offset == offset) {
                    frames.count = saved.first
                    frames.offset = saved.second
                }
            }
        }
    }
}

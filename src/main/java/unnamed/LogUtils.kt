/*
 * Formats log calls into a framed block and writes it to the Android log. Every public facade
 * passes a priority, a tag and its arguments to logWithStack. That method returns at once when the
 * shared config is disabled. Otherwise it captures the stack, finds the caller's frame through
 * stackOffset, and builds a header, up to methodCount frames and one line per argument. The config
 * comes from LogPrinter and is shared, so changing it affects every later call.
 */
package unnamed

import android.graphics.Bitmap
import android.util.Log

/**
 * 日志工具类
 *
 * 提供Android日志记录功能，支持多级别日志输出
 */
object LogUtils {
    /**
     * Tag used by every facade that takes no tag argument.
     */
    private const val TAG = "LogUtils"

    /**
     * The log configuration every facade shares (LogPrinter.frames). Its fields are mutable, and a
     * change applies to every later log call.
     */
    val config: LogFrameState get() = LogPrinter.frames

    /** The same configuration as [config], under the names some callers use. */
    val settings: LogFrameState get() = config
    fun settings(): LogFrameState = config
    fun config(): LogFrameState = config
    fun getCallSite(): LogFrameState = config

    /**
     * 日志级别常量
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class LogLevel {
        /**
         * The values equal android.util.Log's VERBOSE to ASSERT priorities and reach Log.println
         * unchanged.
         */
        companion object {
            const val VERBOSE = 2
            const val DEBUG = 3
            const val INFO = 4
            const val WARN = 5
            const val ERROR = 6
            const val ASSERT = 7
        }
    }


    /**
     * 致命错误日志（WTF = What a Terrible Failure）
     */
    @JvmStatic
    fun wtf(vararg objs: Any) {
        // Logs at ASSERT priority through Log.println like the other facades, not through Log.wtf.
        logWithStack(LogLevel.ASSERT, TAG, *objs)
    }

    /**
     * 指定TAG的致命错误日志
     */
    @JvmStatic
    fun wtfWithTag(tag: String, vararg objs: Any) {
        logWithStack(LogLevel.ASSERT, tag, *objs)
    }

    /**
     * 调试日志
     */
    @JvmStatic
    fun debug(vararg objs: Any?) {
        logWithStack(LogLevel.DEBUG, TAG, *objs)
    }

    /**
     * 指定TAG的调试日志
     */
    @JvmStatic
    fun debugWithTag(tag: String, vararg objs: Any) {
        logWithStack(LogLevel.DEBUG, tag, *objs)
    }

    /**
     * 错误日志
     */
    @JvmStatic
    fun error(vararg objs: Any) {
        logWithStack(LogLevel.ERROR, TAG, *objs)
    }

    /**
     * 指定TAG的错误日志
     */
    @JvmStatic
    fun errorWithTag(tag: String, vararg objs: Any) {
        logWithStack(LogLevel.ERROR, tag, *objs)
    }

    /**
     * 信息日志
     */
    @JvmStatic
    fun info(vararg objs: Any?) {
        logWithStack(LogLevel.INFO, TAG, *objs)
    }

    /**
     * 指定TAG的信息日志
     */
    @JvmStatic
    fun infoWithTag(tag: String, vararg objs: Any) {
        logWithStack(LogLevel.INFO, tag, *objs)
    }

    /**
     * 冗长日志
     */
    @JvmStatic
    fun verbose(vararg objs: Any) {
        logWithStack(LogLevel.VERBOSE, TAG, *objs)
    }

    /**
     * 指定TAG的冗长日志
     */
    @JvmStatic
    fun verboseWithTag(tag: String, vararg objs: Any) {
        logWithStack(LogLevel.VERBOSE, tag, *objs)
    }

    /**
     * 警告日志
     */
    @JvmStatic
    fun warn(vararg objs: Any) {
        logWithStack(LogLevel.WARN, TAG, *objs)
    }

    /**
     * 指定TAG的警告日志
     */
    @JvmStatic
    fun warnWithTag(tag: String, vararg objs: Any) {
        logWithStack(LogLevel.WARN, tag, *objs)
    }

    /** Short forms the callers use; each logs at its level and takes null arguments. */
    @JvmStatic fun log(vararg objs: Any?) = logWithStack(LogLevel.DEBUG, TAG, *nonNull(objs))
    @JvmStatic fun d(vararg objs: Any?) = logWithStack(LogLevel.DEBUG, TAG, *nonNull(objs))
    @JvmStatic fun d3(vararg objs: Any?) = logWithStack(LogLevel.DEBUG, TAG, *nonNull(objs))
    @JvmStatic fun i(vararg objs: Any?) = logWithStack(LogLevel.INFO, TAG, *nonNull(objs))
    @JvmStatic fun w(vararg objs: Any?) = logWithStack(LogLevel.WARN, TAG, *nonNull(objs))
    @JvmStatic fun e(vararg objs: Any?) = logWithStack(LogLevel.ERROR, TAG, *nonNull(objs))
    @JvmStatic fun e3(vararg objs: Any?) = logWithStack(LogLevel.ERROR, TAG, *nonNull(objs))
    @JvmStatic fun logError(vararg objs: Any?) = logWithStack(LogLevel.ERROR, TAG, *nonNull(objs))
    @JvmStatic fun fail(vararg objs: Any?) = logWithStack(LogLevel.ERROR, TAG, *nonNull(objs))
    @JvmStatic fun logWithTag(tag: String, vararg objs: Any?) = logWithStack(LogLevel.DEBUG, tag, *nonNull(objs))

    /**
     * Replaces each null with the string "null" and keeps positions, so formatArgs still numbers a
     * null second argument as [1].
     */
    private fun nonNull(objs: Array<out Any?>): Array<Any> = Array(objs.size) { objs[it] ?: "null" }

    /**
     * 无操作
     */
    @JvmStatic
    fun noop() {
        // 空实现
    }

    /**
     * 格式化参数为日志字符串
     */
    fun formatArgs(vararg objs: Any?): String {
        // With no arguments, the message part between the two separator lines is empty.
        if (objs.isEmpty()) return ""

        return buildString {
            // Each argument gets its own line, prefixed with its position: ("x", 5) gives "|| [0]
            // x" and "|| [1] 5".
            objs.forEachIndexed { index, obj ->
                append("|| [").append(index).append("] ")
                    .append(toLogString(obj))
                    .append("\n")
            }
        }
    }

    /**
     * 将对象转换为日志字符串
     */
    fun toLogString(data: Any?): String {
        // Arrays print by content, Throwables as their full stack trace, Bitmaps with size and
        // state, and everything else by toString.
        val message = when (data) {
            null -> "null"
            is CharSequence -> data.toString()
            is Bitmap -> "$data{ width = ${data.width} , height = ${data.height} " +
                    ", isRecycled = ${data.isRecycled} , isMutable = ${data.isMutable} }"

            is Array<*> -> data.contentToString()

            is LongArray -> data.contentToString()

            is IntArray -> data.contentToString()

            is ShortArray -> data.contentToString()

            is ByteArray -> data.contentToString()

            is CharArray -> data.contentToString()

            is BooleanArray -> data.contentToString()

            is DoubleArray -> data.contentToString()

            is FloatArray -> data.contentToString()

            is Throwable -> Log.getStackTraceString(data)

            else -> data.toString()
        }

        // Multi-line text gets each line after the first prefixed with "||" and spaces, so it
        // stays inside the frame: "a\nb" becomes "a\n||     b".
        return if (!message.contains('\n')) {
            message
        } else {
            val splitMessage = message.split("\n")
            buildString {
                append(splitMessage.first())
                for (index in 1 until splitMessage.size) {
                    append("\n||     ")
                    append(splitMessage[index])
                }
            }
        }
    }

    /**
     * 获取源文件名
     */
    fun getSourceFileName(element: StackTraceElement): String {
        element.fileName?.let {
            return it
        }

        // Without a file name, the simple class name before any '$' is used with ".java" appended,
        // so "a.b.Outer$1" gives "Outer.java".
        return element.className
            .split("\\.".toRegex()).lastOrNull()
            ?.substringBefore('$')?.plus(".java")
            ?: element.className
    }

    /**
     * 格式化堆栈跟踪
     */
    fun formatStackTrace(traces: Array<StackTraceElement>, fromIndex: Int): String {
        return buildString {
            when {
                // methodCount sets how many frames print from fromIndex on; zero or negative
                // prints none.
                config.methodCount <= 0 -> {
                    // 不输出堆栈
                }

                config.methodCount == 1 -> {
                    append("|| at ").append(traces[fromIndex]).append("\n")
                }

                else -> {
                    // The end is cut at the stack's length: with 10 frames and fromIndex 2,
                    // methodCount 5 prints frames 2 to 6, and methodCount 20 prints frames 2 to 9.
                    val end = traces.size.coerceAtMost(fromIndex + config.methodCount)
                    for (index in fromIndex until end) {
                        append("|| at ").append(traces[index]).append("\n")
                    }
                }
            }
        }
    }

    /**
     * 带堆栈信息的日志输出
     */
    private fun logWithStack(priority: Int, tag: String, vararg objs: Any?) {
        // Checked first, so a disabled config skips the stack capture and all formatting.
        if (!config.enabled) return

        val stackTraces = Throwable().stackTrace
        // Index 2 skips logWithStack and the facade that called it, so with stackOffset 0 it
        // points at the facade's caller. Each extra 1 in stackOffset skips one more frame.
        val stackIndex = 2 + config.stackOffset
        val threadName = Thread.currentThread().name
        val message = formatArgs(*objs)
        // This frame only supplies the file name; the frame list starts at the same index.
        val originStack = stackTraces[stackIndex]

        // The block has a file and thread header, a separator, the frame lines, a separator, the
        // argument lines and a closing separator; each inner line starts with "||".
        val logMessage = buildString {
            append("FileName: ").append(getSourceFileName(originStack))
                .append(" , ThreadName: ").append(threadName).append("\n")
                .append("=====================================================================================")
                .append("\n")
                .append(formatStackTrace(stackTraces, stackIndex))
                .append("||===================================================================================")
                .append("\n")
                .append(message)
                .append("=====================================================================================")
                .append("\n")
        }

        Log.println(priority, tag, logMessage)
    }
}

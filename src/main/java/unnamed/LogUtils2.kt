/*
 * Builds logcat messages that show where they were called from. The w, v, i, e, d and wtf variants
 * go through printLog, which reads the shared frame state and captures the current stack in
 * buildLogMessage. The result is one block holding the source file name, the thread name, a slice
 * of stack frames and one numbered line per argument. stringify turns each argument into text,
 * formatArgs numbers the arguments, and formatStackTrace takes the number of frames to show from
 * that state. The many one-line short forms instead pass their arguments to LogPrinter.print with
 * the fixed tag, and each frame-state accessor returns the same LogPrinter.frames object.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.util.Log
import java.util.Arrays
import kotlin.math.min

object LogUtils2 {
    /**
     * A source-only marker. Its companion constants equal android.util.Log's priority values, from
     * VERBOSE 2 to ASSERT 7, so a LogLevel value can be passed straight to Log.println as its
     * priority.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class LogLevel {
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
     * The tag used by every overload without a tag parameter and by all the short forms that call
     * LogPrinter.print.
     */
    const val TAG = "LogUtils"

    /**
     * The log state every facade shares (LogPrinter.frames): offset is the number of extra frames
     * skipped above the caller, count is how many frames are printed.
     */
    val state: LogFrameState
        get() = LogPrinter.frames

    // Runs the block with a temporary stack offset/count and restores the previous values
    // afterwards, unless another caller changed them in the meantime.
    inline fun runWithTemporaryState(offset: Int=state.offset, count: Int=state.count,  function: LogUtils2.() -> Unit){
        // When logging is disabled, the block is skipped entirely rather than run with the current
        // state, so the caller must not depend on side effects inside it.
        if(!state.enabled) return
        // The lock is the shared state object itself, and JVM monitors are reentrant. Example of
        // nesting: outer sets (1,5) and inner sets (2,3); on exit the inner call sees (2,3) and
        // restores (1,5), then the outer call sees (1,5) and restores the originals. printLog does
        // not take this lock, so other threads logging meanwhile read the temporary values.
        synchronized(state) {
        val (origOffset, origCount) = Pair(state.offset, state.count)

        state.count  = count
        state.offset = offset


        try {
            // Both this function and its lambda are inline, so log calls in the block run in the
            // caller's own frame, and the offset counts from there just as it would outside the
            // block.
            function()
        } finally {
                if ((state.offset == offset) && (state.count == count)) {
                    state.count  =  origCount
                    state.offset =  origOffset
                }
        }
        }
    }

    /**
     * The shared log state (LogPrinter.frames) under the names callers use; the short forms below print through
     * LogPrinter with it, like the other log facades.
     */
    @JvmStatic
    val settings: LogFrameState get() = LogPrinter.frames
    @JvmStatic
    val logConfig: LogFrameState get() = LogPrinter.frames
    @JvmStatic
    val traceState: LogFrameState get() = LogPrinter.frames
    @JvmStatic
    val logContext: LogFrameState get() = LogPrinter.frames
    /**
     * Returns the object itself, not the frame state.
     */
    @JvmStatic
    val shared: LogUtils2 get() = this
    @JvmStatic
    val config: LogFrameState get() = LogPrinter.frames

    fun settings(): LogFrameState = LogPrinter.frames
    fun config(): LogFrameState = LogPrinter.frames
    fun state(): LogFrameState = LogPrinter.frames
    fun getCallSite(): LogFrameState = LogPrinter.frames
    @JvmStatic
    val callerInfo: LogFrameState get() = LogPrinter.frames
    /**
     * Renamed on the JVM because the config property above already compiles to a getConfig()
     * getter, and the two signatures would otherwise clash.
     */
    @JvmName("configState")
    fun getConfig(): LogFrameState = LogPrinter.frames
    fun tagContext(): LogFrameState = LogPrinter.frames
    /**
     * Renamed on the JVM for the same reason: the state property compiles to getState().
     */
    @JvmName("frameState")
    fun getState(): LogFrameState = LogPrinter.frames
    /**
     * The short forms below forward to LogPrinter.print with TAG and the argument array, so
     * printLog and its header layout are not on this path. Only the level differs: the first six
     * use ERROR, warn uses WARN, the three i forms use INFO, v and trace use VERBOSE, and the rest
     * use DEBUG.
     */
    @JvmStatic fun e(vararg args: Any?) = LogPrinter.print(Log.ERROR, TAG, args)
    @JvmStatic fun error(vararg args: Any?) = LogPrinter.print(Log.ERROR, TAG, args)
    @JvmStatic fun loge(vararg args: Any?) = LogPrinter.print(Log.ERROR, TAG, args)
    @JvmStatic fun logError(vararg args: Any?) = LogPrinter.print(Log.ERROR, TAG, args)
    @JvmStatic fun logException(vararg args: Any?) = LogPrinter.print(Log.ERROR, TAG, args)
    @JvmStatic fun printWithCause(vararg args: Any?) = LogPrinter.print(Log.ERROR, TAG, args)
    @JvmStatic fun warn(vararg args: Any?) = LogPrinter.print(Log.WARN, TAG, args)
    @JvmStatic fun i(vararg args: Any?) = LogPrinter.print(Log.INFO, TAG, args)
    @JvmStatic fun info(vararg args: Any?) = LogPrinter.print(Log.INFO, TAG, args)
    @JvmStatic fun logInfo(vararg args: Any?) = LogPrinter.print(Log.INFO, TAG, args)
    @JvmStatic fun v(vararg args: Any?) = LogPrinter.print(Log.VERBOSE, TAG, args)
    @JvmStatic fun trace(vararg args: Any?) = LogPrinter.print(Log.VERBOSE, TAG, args)
    @JvmStatic fun log(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun d(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun debug(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun dTag(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun logDebug(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun logMessage(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun print(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun logPoint(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun logWithSizes(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun logWithSize(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun logValue(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun logResult(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun logPosition(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun logBoolean(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun debugArgs(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun logValues(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun logAll(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun logEvent(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun logDetail(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun logWithArgs(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun logWithTag(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)

    /**
     * Each of these overloads calls printLog directly, so exactly one frame lies between the
     * user's code and printLog, which the +3 in printLog relies on. Routing one through another
     * helper would report that helper as the call site.
     */
    @JvmStatic
    fun w(tag: String, vararg objects: Any?) {
        printLog(LogLevel.WARN, tag, *objects)
    }

    @JvmStatic
    fun w2(vararg objects: Any?) {
        printLog(LogLevel.WARN, TAG, *objects)
    }

    @JvmStatic
    fun v2(tag: String, vararg objects: Any?) {
        printLog(LogLevel.VERBOSE, tag, *objects)
    }

    @JvmStatic
    fun v3(vararg objects: Any?) {
        printLog(LogLevel.VERBOSE, TAG, *objects)
    }

    @JvmStatic
    fun i2(tag: String, vararg objects: Any?) {
        printLog(LogLevel.INFO, tag, *objects)
    }

    @JvmStatic
    fun i3(vararg objects: Any?) {
        printLog(LogLevel.INFO, TAG, *objects)
    }

    @JvmStatic
    fun e2(tag: String, vararg objects: Any?) {
        printLog(LogLevel.ERROR, tag, *objects)
    }

    @JvmStatic
    fun e3(vararg objects: Any?) {
        printLog(LogLevel.ERROR, TAG, *objects)
    }

    @JvmStatic
    fun d2(tag: String, vararg objects: Any?) {
        printLog(LogLevel.DEBUG, tag, *objects)
    }

    @JvmStatic
    fun d3(vararg objects: Any?) {
        printLog(LogLevel.DEBUG, TAG, *objects)
    }

    /**
     * Writes at ASSERT priority through Log.println like the other overloads; it does not call
     * Log.wtf.
     */
    @JvmStatic
    fun wtf(tag: String, vararg objects: Any?) {
        printLog(LogLevel.ASSERT, tag, *objects)
    }

    @JvmStatic
    fun wtf(vararg objects: Any?) {
        printLog(LogLevel.ASSERT, TAG, *objects)
    }

    /**
     * Puts every argument on its own numbered line. Example: formatArgs("a", 5) gives "|| [0]
     * a\n|| [1] 5\n". With no arguments the contents section of the message is empty.
     */
    fun formatArgs(vararg objects: Any?): String {
        if (objects.isEmpty()) {
            return ""
        }

        val sb = StringBuilder()

        objects.forEachIndexed { index, obj ->
            val str = stringify(obj)
            sb.append("|| [").append(index).append("] ").append(str).append("\n")
        }

        return sb.toString()
    }

    fun stringify(obj: Any?): String {
        val str = when {
            obj == null -> "null"
            obj is String -> obj
            // A Throwable becomes its full stack trace text, which is multi-line and so receives
            // the continuation indent below.
            obj is Throwable -> Log.getStackTraceString(obj)
            // A Bitmap prints its default toString followed by its size, config, row bytes and
            // flag fields.
            obj is Bitmap -> {
                val width = obj.width
                val height = obj.height
                val isRecycled = obj.isRecycled
                val isMutable = obj.isMutable
                val config = obj.config
                val rowBytes = obj.rowBytes
                val hasAlpha = obj.hasAlpha()
                val isPremultiplied = obj.isPremultiplied

                "$obj" + "{".plus(" width = ").plus("$width")
                    .plus(" , height = ").plus("$height")
                    .plus(" , isRecycled = ").plus("$isRecycled")
                    .plus(" , isMutable = ").plus("$isMutable")
                    .plus(" , config = ").plus("$config")
                    .plus(" ,rowBytes = ").plus("$rowBytes")
                    .plus(" , hasAlpha = ").plus("$hasAlpha")
                    .plus(" , isPremultiplied = ").plus("$isPremultiplied")
                    .plus(" }")
            }


            // Arrays.toString is shallow, so an array nested inside an Array<*> still prints as
            // its identity string.
            obj is Array<*> -> Arrays.toString(obj)

            obj is LongArray -> Arrays.toString(obj)

            obj is IntArray -> Arrays.toString(obj)

            obj is ShortArray -> Arrays.toString(obj)

            obj is ByteArray -> Arrays.toString(obj)

            obj is CharArray -> Arrays.toString(obj)

            obj is BooleanArray -> Arrays.toString(obj)

            obj is DoubleArray -> Arrays.toString(obj)

            obj is FloatArray -> Arrays.toString(obj)

            else -> obj.toString()
        }

        // Single-line values are returned unchanged.
        if (!str.contains('\n')) {
            return str
        }

        // Indent every continuation line of a multi-line value
        val sb = StringBuilder()

        // Because the value contains a newline, the split has at least two parts. reduce appends
        // every part except the last, each followed by a newline and the indent, and the last part
        // is appended afterwards. Example: "a\nb\nc" becomes "a\n||     b\n||     c". A trailing
        // newline leaves the result ending in the indent.
        str.split("\n")
            .reduce { acc, s ->
                sb.append(acc).append("\n||     ")
                s
            }
        sb.append(str.split("\n").last())

        return sb.toString()
    }


    /**
     * Uses the file name recorded in the frame when there is one. Otherwise it builds one from the
     * class name: the text after the last dot, cut at the first '$' so nested and synthetic
     * classes map to their outer class, plus ".java". Example: "a.b.Outer$Inner$1" gives
     * "Outer.java".
     */
    fun getSourceFileName(element: StackTraceElement): String {
        val fileName = element.fileName
        if (fileName != null) {
            return fileName
        }

        val className = element.className
        val normName = className.split(".")
            .let { split ->
                if (split.isNotEmpty()) {
                    split.last()
                } else {
                    className
                }
            }

        val idx = normName.indexOf('$')
        val outNormName = if (idx != -1) {
            normName.substring(0, idx)
        } else {
            normName
        }

        return "$outNormName.java"
    }

    /**
     * offset indexes the stack captured here, where index 0 is buildLogMessage itself and 1 is its
     * direct caller. It must be below the stack depth, or stack[offset] throws. The same offset
     * selects both the file name and the first printed frame.
     */
    fun buildLogMessage(offset: Int = 1, vararg objects: Any?): String {
        val thread = Thread.currentThread()
        val threadName = thread.name
        val stack = Throwable().stackTrace
        val contents = formatArgs(*objects)

        val element = stack[offset]
        val sourceFileName = getSourceFileName(element)

        val stackTrace = formatStackTrace(stack, offset)

        // Layout: a header with file and thread name, a rule, the "|| at" frame lines, a "||==="
        // divider, the numbered arguments and a closing rule. appendLine ends each rule with a
        // newline.
        return buildString {
            append("FileName: ").append(sourceFileName)
                .append(" , ").append("ThreadName: ").append(threadName)
                .appendLine("\n=====================================================================================")
                .append(stackTrace)
                .appendLine("||===================================================================================")
                .append(contents)
                .appendLine("=====================================================================================")
        }
    }

    /**
     * The count in the shared state decides which frames are printed. Zero or less prints none,
     * one prints only stack[offset], and more prints up to count frames from offset on, clamped to
     * the end of the stack. Example: offset 4, count 3 and a stack of 6 print frames 4 and 5.
     */
    fun formatStackTrace(stack: Array<StackTraceElement>, offset: Int): String {

        if ( state.count <=0 ){ return "" }
        if ( state.count == 1 ){
            return StringBuilder().append("|| ")
                .append("at ").append(stack[offset]).append("\n").toString();
        }

        val sb = StringBuilder()

        val upperBound = min(state.count + offset, stack.size)

        (offset until upperBound).forEach { index ->
            sb.append("|| ").append("at ")
                .append(stack[index]).append("\n")
        }
        return sb.toString()
    }

    @SuppressLint("WrongConstant")
    fun printLog(level: Int, tag: String, vararg objects: Any?) {
        // Returns before any stack capture when disabled. Otherwise, with state.offset 0, index 3
        // is the code that called w, d2 and the like, and each extra unit of offset moves one
        // frame further up.
        if (!state.enabled) return

        // +3 skips buildLogMessage, printLog and the public logging method
        val logMsg:String = buildLogMessage(state.offset + 3, *objects)
        // level goes to Log.println unchecked, so callers must pass one of the LogLevel values.
        Log.println(level, tag, logMsg);
    }

}

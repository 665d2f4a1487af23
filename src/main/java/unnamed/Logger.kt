/*
 * Forwards each of its fifteen entry points to LogPrinter.print with a fixed priority and the tag
 * "Logger", so they produce the same kind of entry and differ only in level. Its state properties
 * and functions all return the one LogFrameState that LogPrinter keeps, and scoped wraps
 * LogPrinter.scoped, passing this object to the block.
 */
package unnamed

import android.util.Log

/** A debug logger: every call writes one entry through LogPrinter under the tag "Logger". */
object Logger {
    private const val TAG = "Logger"

    /**
     * Lets Java callers write Logger.getInstance() and reach this same object.
     */
    @JvmStatic
    val instance: Logger get() = this

    /**
     * config, settings and callContext, and the five functions below, all return LogPrinter.frames
     * itself rather than a copy.
     */
    @JvmStatic
    val config: LogFrameState get() = LogPrinter.frames
    @JvmStatic
    val settings: LogFrameState get() = LogPrinter.frames
    @JvmStatic
    val callContext: LogFrameState get() = LogPrinter.frames

    fun config(): LogFrameState = LogPrinter.frames
    fun settings(): LogFrameState = LogPrinter.frames
    fun state(): LogFrameState = LogPrinter.frames
    fun logState(): LogFrameState = LogPrinter.frames
    fun getState(): LogFrameState = LogPrinter.frames

    /** Runs [block] with the current stack settings, restoring the previous ones afterwards. */
    inline fun scoped(block: (Logger) -> Unit) = LogPrinter.scoped { block(this) }

    /**
     * The printed caller is stack index 2 only because each of these methods calls print directly;
     * calling them through another method of one's own shifts the printed caller by one frame
     * unless offset is raised.
     */
    @JvmStatic fun log(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun d(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun d2(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun debug(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun logTag(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun logTagged(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun verbose(vararg args: Any?) = LogPrinter.print(Log.VERBOSE, TAG, args)
    @JvmStatic fun i(vararg args: Any?) = LogPrinter.print(Log.INFO, TAG, args)
    @JvmStatic fun info(vararg args: Any?) = LogPrinter.print(Log.INFO, TAG, args)
    @JvmStatic fun w(vararg args: Any?) = LogPrinter.print(Log.WARN, TAG, args)
    @JvmStatic fun e(vararg args: Any?) = LogPrinter.print(Log.ERROR, TAG, args)
    @JvmStatic fun e2(vararg args: Any?) = LogPrinter.print(Log.ERROR, TAG, args)
    @JvmStatic fun e3(vararg args: Any?) = LogPrinter.print(Log.ERROR, TAG, args)
    @JvmStatic fun error(vararg args: Any?) = LogPrinter.print(Log.ERROR, TAG, args)
    @JvmStatic fun logError(vararg args: Any?) = LogPrinter.print(Log.ERROR, TAG, args)
}

/*
 * Sends every log call to LogPrinter.print under the tag "Logger3", choosing only the priority:
 * the names map to DEBUG, VERBOSE (trace), INFO, WARN or ERROR. All its state properties and
 * functions return the one LogFrameState held by LogPrinter, so settings made here affect Logger,
 * LogUtil and the other facades too. The lambda overloads build their message before printing, and
 * whenEnabled lets a caller skip work while logging is off.
 */
package unnamed

import android.util.Log

/** The app's main debug logger: every call writes one entry through LogPrinter under the tag "Logger3". */
object Logger3 {
    private const val TAG = "Logger3"

    /**
     * shared and instance both hand Java callers this same object.
     */
    @JvmStatic
    val shared: Logger3 get() = this
    @JvmStatic
    val instance: Logger3 get() = this

    /**
     * The same instance as LogPrinter.frames, not a copy; logger() reaches it through getState.
     */
    @JvmStatic
    val config: LogFrameState get() = LogPrinter.frames
    @JvmStatic
    val settings: LogFrameState get() = LogPrinter.frames
    @JvmStatic
    val state: LogFrameState get() = LogPrinter.frames
    @JvmStatic
    val context: LogFrameState get() = LogPrinter.frames

    fun config(): LogFrameState = LogPrinter.frames
    fun settings(): LogFrameState = LogPrinter.frames
    fun state(): LogFrameState = LogPrinter.frames
    fun context(): LogFrameState = LogPrinter.frames
    fun emitState(): LogFrameState = LogPrinter.frames
    fun traceState(): LogFrameState = LogPrinter.frames
    fun stackConfig(): LogFrameState = LogPrinter.frames
    /**
     * The state property already compiles to a getState() method on the JVM, so this function
     * takes the JVM name stateOf to avoid a signature clash; Kotlin callers still write
     * getState().
     */
    @JvmName("stateOf")
    fun getState(): LogFrameState = LogPrinter.frames

    /** Runs [block] only while logging is on. */
    inline fun whenEnabled(block: () -> Unit) {
        // Being inline, the block's log calls run in the caller's own frame, so the printed caller
        // is not shifted; unlike logger(), the stack settings are not saved or restored around it.
        if (LogPrinter.frames.isEnabled) block()
    }

    @JvmStatic fun log(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun print(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun d(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun d2(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun d3(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun debug(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun debugTagged(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun logDebug(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun logEvent(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun logLine(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun logMessage(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun logTag(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun logWithTag(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun ltag(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    /**
     * trace is the only method here that logs at VERBOSE.
     */
    @JvmStatic fun trace(vararg args: Any?) = LogPrinter.print(Log.VERBOSE, TAG, args)
    @JvmStatic fun h(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun i2(vararg args: Any?) = LogPrinter.print(Log.INFO, TAG, args)
    @JvmStatic fun info(vararg args: Any?) = LogPrinter.print(Log.INFO, TAG, args)
    @JvmStatic fun w(vararg args: Any?) = LogPrinter.print(Log.WARN, TAG, args)
    /**
     * message() is called before print checks isEnabled, so the lambda runs even while logging is
     * off; wrap the call in whenEnabled to skip it.
     */
    @JvmStatic fun w(message: () -> Any?) = LogPrinter.print(Log.WARN, TAG, arrayOf(message()))
    /**
     * The label and the lambda's result become two arguments, so each is printed on its own line.
     */
    @JvmStatic fun w(label: Any?, message: () -> Any?) = LogPrinter.print(Log.WARN, TAG, arrayOf(label, message()))
    @JvmStatic fun d(label: Any?, message: () -> Any?) = LogPrinter.print(Log.DEBUG, TAG, arrayOf(label, message()))
    @JvmStatic fun log(label: Any?, message: () -> Any?) = LogPrinter.print(Log.DEBUG, TAG, arrayOf(label, message()))
    @JvmStatic fun w3(vararg args: Any?) = LogPrinter.print(Log.WARN, TAG, args)
    @JvmStatic fun warn(vararg args: Any?) = LogPrinter.print(Log.WARN, TAG, args)
    @JvmStatic fun e(vararg args: Any?) = LogPrinter.print(Log.ERROR, TAG, args)
    @JvmStatic fun e2(vararg args: Any?) = LogPrinter.print(Log.ERROR, TAG, args)
    @JvmStatic fun e3(vararg args: Any?) = LogPrinter.print(Log.ERROR, TAG, args)
    @JvmStatic fun error(vararg args: Any?) = LogPrinter.print(Log.ERROR, TAG, args)
    @JvmStatic fun logError(vararg args: Any?) = LogPrinter.print(Log.ERROR, TAG, args)
    @JvmStatic fun fail(vararg args: Any?) = LogPrinter.print(Log.ERROR, TAG, args)
    @JvmStatic fun g(vararg args: Any?) = LogPrinter.print(Log.ERROR, TAG, args)
}

package unnamed

import android.util.Log

/** The gesture tracer's log facade: entries go through LogPrinter under the tag "DebugTrace". */
object DebugTrace {
    private const val TAG = "DebugTrace"

    /** The shared stack settings; frame is the number of frames skipped, depth the number printed. */
    val state: LogFrameState get() = LogPrinter.frames

    fun log(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
}

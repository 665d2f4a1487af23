package unnamed

import android.util.Log

/** The render kit's logger: warnings and errors go to logcat under the caller's tag. */
object Logger8 {
    /** The levels the kit's log output can be set to; OFF silences it. */
    enum class LogLevel { DEBUG, OFF }

    @JvmStatic
    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }

    @JvmStatic
    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }
}

package unnamed

import android.util.Log

/** Debug assertions: a failed one is written to the error log with the caller's stack, and the caller goes on. */
object DebugAssert {
    private const val TAG = "DebugAssert"

    @JvmStatic
    fun fail(message: String) {
        Log.e(TAG, message, IllegalStateException(message))
    }
}

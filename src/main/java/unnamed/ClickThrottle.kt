package unnamed

import android.os.SystemClock

/**
 * One throttle window per instance: a call within [intervalMillis] of the last accepted call is
 * throttled; otherwise the call is accepted and starts a new window.
 */
class ClickThrottle(private val intervalMillis: Long = 500L) {
    private var lastAccepted = 0L

    fun isThrottled(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastAccepted != 0L && now - lastAccepted < intervalMillis) return true
        lastAccepted = now
        return false
    }
}

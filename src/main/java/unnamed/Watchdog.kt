package unnamed

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A debug check that the main thread keeps running: once armed, a background thread posts a tick
 * to the main looper and logs the main thread's stack when the tick has not run within the timeout.
 */
object Watchdog {
    private const val TAG = "Watchdog"

    @Volatile
    private var thread: Thread? = null

    fun arm(timeoutMillis: Long) {
        if (thread != null) return
        val main = Handler(Looper.getMainLooper())
        thread = Thread({
            while (true) {
                val ticked = AtomicBoolean(false)
                main.post { ticked.set(true) }
                try {
                    Thread.sleep(timeoutMillis)
                } catch (e: InterruptedException) {
                    return@Thread
                }
                if (!ticked.get()) {
                    val stalled = Throwable("main thread blocked for more than $timeoutMillis ms")
                    stalled.stackTrace = Looper.getMainLooper().thread.stackTrace
                    Log.w(TAG, stalled)
                }
            }
        }, TAG).apply {
            isDaemon = true
            start()
        }
    }
}

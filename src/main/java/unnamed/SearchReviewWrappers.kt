/*
 * Wraps a text search checker so each check is logged and a failure becomes a returned result
 * instead of an exception. A successful result is logged and passed through unchanged. Coroutine
 * cancellation is rethrown untouched, so it still stops the caller. Any other throwable is logged,
 * and then onError(query, throwable) supplies the returned value; if onError itself throws, that
 * error is logged and rethrown.
 */
package unnamed

import com.ralbenex.database.search.TextSearchChecker
import kotlin.coroutines.cancellation.CancellationException

fun TextSearchChecker.wrapWithReview(
    onError: (String, Throwable) -> Boolean,
): TextSearchChecker {
    val delegate = this
    return object : TextSearchChecker {
        override suspend fun check(query: String): Boolean {
            return try {
                val result = delegate.check(query)
                logWithState {
                    Logger.d("review success", delegate::class.java.simpleName, query, result)
                }
                return result
            } catch (e: CancellationException) {
                // Caught first so the generic Throwable catch below never swallows cancellation.
                throw e
            } catch (t: Throwable) {
                logWithState {
                    Logger.d("review fail, start recover", delegate::class.java.simpleName, t)
                }
                try {
                    onError(query, t)
                } catch (tt: Throwable) {
                    logWithState {
                        Logger.e("review error", delegate::class.java.simpleName, query, tt)
                    }
                    throw tt
                }
            }
        }
    }
}

/**
 * 仅在日志开启时执行 [block]；执行期间临时设置日志状态，结束后若状态未被改动则恢复。
 */
private inline fun logWithState(block: () -> Unit) {
    val logState = Logger.getState()
    val state = logState.offset
    val dep = logState.depth
    // Returns before block runs when logging is disabled, so the log arguments inside block are
    // never evaluated.
    if (!logState.enabled) return
    val (rev, depth) = synchronized(logState) {
        val rev = logState.offset
        val depth = logState.depth
        Pair(rev, depth)
    }
    logState.offset = state
    logState.depth = dep
    return try {
        block()
    } finally {
        // The captured values are restored only if offset and depth still hold what this call
        // set, so changes made inside block are kept.
        synchronized(logState) {
            if (logState.offset == state && logState.depth == dep) {
                logState.offset = rev
                logState.depth = depth
            }
        }
    }
}

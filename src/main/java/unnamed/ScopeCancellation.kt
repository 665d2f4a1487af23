/*
 * Tracks cancellation of a coroutine scope: the first cancelWithCause or cancel sets the flag,
 * cancels the scope unless told not to, records the cause and runs the pending callbacks. Activity
 * checks and state changes are passed to the supplied functions.
 */
package unnamed

import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class ScopeCancellation(
    private val scope: CoroutineScope,
    private val activeCheck: () -> Boolean,
    private val stateListener: (Boolean) -> Unit,
) : CancellationState {

    var isCancelled: Boolean = false
        private set
    private var cause: Throwable? = null
    /**
     * Created only on first registration, so a state that never gets a callback never allocates a
     * set.
     */
    private val lazyHandlers: Lazy<CopyOnWriteArraySet<(Throwable?) -> Unit>> = lazy(::createHandlers)
    val handlers: CopyOnWriteArraySet<(Throwable?) -> Unit>
        get() = lazyHandlers.value

    private fun createHandlers(): CopyOnWriteArraySet<(Throwable?) -> Unit> {
        return CopyOnWriteArraySet()
    }

    override fun isActive(): Boolean {
        return activeCheck()
    }

    override fun cancel() {
        cancelWithCause(null)
    }

    /**
     * Marks this state as cancelled and notifies the registered handlers once.
     * The scope itself is only cancelled when [scopeCancelled] is false.
     */
    fun cancelWithCause(cause: Throwable?, scopeCancelled: Boolean = false) {
        if (isCancelled) return

        isCancelled = true

        if (!scopeCancelled) {
            scope.cancel()
        }

        this.cause = cause

        if (lazyHandlers.isInitialized()) {
            handlers.forEach { it.invoke(this.cause) }
            // Clearing releases the callbacks, since any later cancel returns early and could not
            // run them again.
            handlers.clear()
        }
    }

    override fun onStateChanged(active: Boolean) {
        stateListener.invoke(active)
    }

    override fun invokeOnCancellation(callback: (Throwable?) -> Unit) {
        // A callback added after cancellation is never stored; it runs at once with the recorded
        // cause, which may be null.
        if (isCancelled) {
            callback.invoke(cause)
            return
        }
        handlers.add(callback)
    }

    override fun removeCancellationHandler(callback: (Throwable?) -> Unit) {
        // Avoid creating the handler set just to remove from it
        if (lazyHandlers.isInitialized()) {
            handlers.remove(callback)
        }
    }

}

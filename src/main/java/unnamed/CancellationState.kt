package unnamed

/**
 * A cancellable piece of work as its runner sees it: whether it may still be cancelled, a way to
 * cancel it, and handlers told the cause once it is cancelled.
 */
interface CancellationState {
    fun isActive(): Boolean

    fun cancel()

    /** Turns cancelling on or off (off while a step must not be interrupted). */
    fun onStateChanged(active: Boolean)

    /** Runs callback with the cause on cancellation (at once when already cancelled). */
    fun invokeOnCancellation(callback: (Throwable?) -> Unit)

    fun removeCancellationHandler(callback: (Throwable?) -> Unit)
}

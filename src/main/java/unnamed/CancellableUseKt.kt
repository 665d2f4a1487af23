/*
 * Registers a cancellation handler only while block runs, removing it afterwards even if block
 * throws.
 */
package unnamed

inline fun <T> CancellationState.useCancellable(
    noinline handler: (Throwable?) -> Unit,
    block: () -> T
): T {
    invokeOnCancellation(handler)
    return try {
        block()
    } finally {
        removeCancellationHandler(handler)
    }
}

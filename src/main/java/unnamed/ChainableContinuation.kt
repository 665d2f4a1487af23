package unnamed

import coil3.request.ImageResult

/**
 * A step that an image request's run passes through: it gets the rest of the run as [chain] and
 * answers the run's result, either by running it at once or after holding it back (see SuspendGate).
 */
interface ChainableContinuation {
    suspend fun runChained(chain: ChainStep): ImageResult
}

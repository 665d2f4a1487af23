/*
 * Adapts the inherited collect, forward, emit and collectLatest calls so each value is handed to a
 * VideoSourceLoader.
 */
package unnamed

class SuspendBridge<T : Any> : UndoRedoHistory<T>(), ToggleStateSource {
    suspend fun collectSuspending(loader: VideoSourceLoader<T>) {
        collect { value ->
            loader.consume(value)
            true
        }
    }

    suspend fun forwardSuspending(loader: VideoSourceLoader<T>) {
        // Resolves each value, passes both resolved and original values to onForwarded, and yields
        // the resolved one.
        forward { value ->
            val resolved = loader.resolve(value)
            loader.onForwarded(resolved, value)
            resolved
        }
    }

    suspend fun emitSuspending(item: T, loader: VideoSourceLoader<T>) {
        emit(item) { value ->
            loader.consume(value)
            true
        }
    }

    suspend fun collectOutputs(loader: VideoSourceLoader<T>) {
        // Same resolve step as forwardSuspending, but it reports through onCollected.
        collectLatest { value ->
            val resolved = loader.resolve(value)
            loader.onCollected(resolved, value)
            resolved
        }
    }
}

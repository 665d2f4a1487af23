package unnamed

/**
 * A canvas layer whose content is one [DrawState] that an undo/redo history swaps (see
 * RecycleProcessor): the history takes the layer's current state and hands it the state to move to.
 */
interface SourceChangeListener {
    /** The state the layer shows now; the history keeps it for the way back. */
    suspend fun fetchState(): DrawState

    /** Shows [state]. */
    suspend fun onStateUpdate(state: DrawState)

    /** An undo moves the layer from [from] back to [to]. */
    suspend fun onStateTransition(from: DrawState, to: DrawState) {
        onStateUpdate(to)
    }

    /** A redo moves the layer from [from] forward to [to]. */
    suspend fun onStateBlend(from: DrawState, to: DrawState) {
        onStateUpdate(to)
    }

    /** Any other move of the layer from [from] to [to]. */
    suspend fun onTransitionAsync(from: DrawState, to: DrawState) {
        onStateUpdate(to)
    }
}

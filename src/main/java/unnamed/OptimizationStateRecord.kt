package unnamed

/**
 * One undo step of the optimization tool: the type and strength before a change. Undo and redo
 * both swap it with the tool's current state, so the same step serves both directions.
 */
class OptimizationStateRecord(
    private var state: PhotoOptimizer.OptimizationParameter,
) : SnapshotFactory<OptimizationScene>(null) {
    override suspend fun restore(item: OptimizationScene) {
        val current = item.getState()
        item.applyState(state)
        state = current
    }
}

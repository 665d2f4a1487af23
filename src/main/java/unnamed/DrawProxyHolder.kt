package unnamed

/**
 * One undo step of the tone-curve tool: the curves before a change. Undo and redo both swap it
 * with the tool's current curves, so the same step serves both directions.
 */
class DrawProxyHolder(
    private var parameter: ToneCurveParameter?,
) : SnapshotFactory<ToneCurveController2>(null) {
    override suspend fun restore(item: ToneCurveController2) {
        val current = item.curveParams
        item.restore(parameter)
        parameter = current
    }
}

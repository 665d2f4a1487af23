package unnamed

/**
 * What a tone-curve editor (ToneCurveController2) hears from its [ToneCurveManager]: a committed
 * change of the curves (the snapshots before and after, for undo) and a change of the selected
 * point.
 */
interface EditorCallback {
    fun onParameterChanged(oldParameter: ToneCurveParameter, newParameter: ToneCurveParameter)

    /** The selected point of curve [activePointCount]'s type moved from [maxAllowed] to [index]. */
    fun onPointCountChanged(activePointCount: Int, maxAllowed: Int, index: Int)
}

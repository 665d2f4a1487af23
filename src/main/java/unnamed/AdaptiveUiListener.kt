package unnamed

/**
 * Told by an [AdaptiveUiValuesOwner] when the adaptive UI value (the layout mode for the current orientation)
 * changes.
 */
fun interface AdaptiveUiListener {
    fun onAdaptiveUiValuesChanged(value: Int)
}

package unnamed

/**
 * The patch tool's panel state (PatchUI): the feather slider [radiusState] (the editor's zoom,
 * the soft edge of the patch circle in image pixels) and the size slider [sizeState] (the
 * editor's sizeFactor, the share of a quarter of the image's shorter side the circle takes).
 */
class PatchUiState {
    val radiusState: PainterSliderState = createSliderState(0f..100f, 0f..100f, initialValue = 20f)

    val sizeState: PainterSliderState = createSliderState(0.1f..1f, 0f..100f, initialValue = 0.5f)

    /** The pinch on the canvas resizes the patch through these (ScaleListener). */
    fun getSettings(): PatchUiState = this

    fun getSize(): Float = sizeState.value

    fun setSize(size: Float) {
        sizeState.coerceAndSetValue(size)
    }
}

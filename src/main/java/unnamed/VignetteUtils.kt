package unnamed

/** Moves colours and undo entries in and out of [VignetteParams]. */
object VignetteUtils {
    @JvmStatic
    fun colorsOf(params: VignetteParams): FloatArray = floatArrayOf(params.red, params.green, params.blue)

    @JvmStatic
    fun applyColor(params: VignetteParams, argb: Int) {
        params.red = android.graphics.Color.red(argb) / 255f
        params.green = android.graphics.Color.green(argb) / 255f
        params.blue = android.graphics.Color.blue(argb) / 255f
    }

    @JvmStatic
    fun applySwatch(params: VignetteParams, argb: Int) = applyColor(params, argb)

    /** Writes back the seven values an undo entry took from the params (see TransformState). */
    @JvmStatic
    fun applyState(params: VignetteParams, state: TransformState) {
        params.red = state.translateX
        params.green = state.translateY
        params.blue = state.rotation
        params.centerX = state.pivotX
        params.centerY = state.pivotY
        params.falloff = state.scale
        params.intensity = state.anchorX
    }
}

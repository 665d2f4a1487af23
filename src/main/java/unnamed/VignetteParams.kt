package unnamed

/**
 * The vignette as GPUImage's vignette filter takes it: its colour (0..1 channels), its centre
 * (0..1 of the picture) and the distances where it starts ([falloff]) and is full ([intensity]).
 */
class VignetteParams @JvmOverloads constructor(
    var red: Float = 0f,
    var green: Float = 0f,
    var blue: Float = 0f,
    var centerX: Float = 0.5f,
    var centerY: Float = 0.5f,
    var falloff: Float = 0f,
    var intensity: Float = 0f
) {
    fun reset() {
        red = 0f
        green = 0f
        blue = 0f
        centerX = 0.5f
        centerY = 0.5f
        falloff = 0f
        intensity = 0f
    }
}

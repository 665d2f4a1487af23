/*
 * Holds a mutable set of transform values that callers change in place; the secondary constructor
 * maps VignetteParams fields positionally onto translateX through anchorX.
 */
package unnamed

/**
 * Defaults: zero translation, rotation and scale, pivot and anchor at 0.5, selectedIndex -1, full
 * intensity and opacity.
 */
class TransformState(
    var translateX: Float = 0.0f,
    var translateY: Float = 0.0f,
    var rotation: Float = 0.0f,
    var pivotX: Float = 0.5f,
    var pivotY: Float = 0.5f,
    var scale: Float = 0.0f,
    var anchorX: Float = 0.5f,
    var anchorY: Float = 0.5f,
    var selectedIndex: Int = -1,
    var intensity: Float = 1.0f,
    var opacity: Float = 1.0f
) {
    // Copies the first seven values from the given params
    constructor(
        params: VignetteParams,
        anchorY: Float,
        selectedIndex: Int,
        intensity: Float,
        opacity: Float
    ) : this(
        params.red,
        params.green,
        params.blue,
        params.centerX,
        params.centerY,
        params.falloff,
        params.intensity,
        anchorY,
        selectedIndex,
        intensity,
        opacity
    )
}

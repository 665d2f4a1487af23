package unnamed

/**
 * The outline state of a layer: the request it answers. A success ([OutlineSuccessResult]) adds the
 * outline's painter. Written from its users (`OutlineSuccessResult`, `OutlineMaskPainter`), which
 * call it `LayerState` and `OutlineResult`.
 */
abstract class LayerState(val request: OutlineRequest)

typealias OutlineResult = LayerState

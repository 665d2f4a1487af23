package unnamed

/**
 * Only isRestoreMode has a default; the other three values must be given.
 */
data class PaintBean(
    var paths: List<StrokeData.BrushStroke>,
    var isRestoreMode: Boolean = false,
    var paintColor: Int,
    var blurRadius: Float
)

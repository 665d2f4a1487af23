package unnamed

import android.graphics.Path

/** A finished eraser stroke, in image coordinates, with the brush size and strength it was drawn with. */
data class EraseStroke(
    val path: Path,
    val size: Float,
    val percent: Float,
)

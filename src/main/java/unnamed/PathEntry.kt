/*
 * Immutable pairing of an Android Path with its stroke width and blur.
 */
package unnamed

import android.graphics.Path

data class PathEntry(
    val path: Path,
    val strokeWidth: Float,
    val strokeBlur: Float
)

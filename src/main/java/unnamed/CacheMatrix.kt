/*
 * Pairs an android Matrix with the key it was computed for.
 */
package unnamed

import android.graphics.Matrix

data class CacheMatrix(
    val key: Any?,
    val matrix: Matrix
)

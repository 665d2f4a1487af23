package unnamed

import android.graphics.Matrix

/**
 * Hands out a live matrix and a snapshot of it taken for drawing.
 */
interface MatrixProvider {
    fun matrix(): Matrix

    fun snapshotMatrix(): Matrix
}

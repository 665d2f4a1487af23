package unnamed

import android.graphics.Matrix

/** The identity transform: no move, scale or rotation whatever the size. */
object NoTransformableEvent : MatrixBuilder() {

    /** Resets to the identity matrix and ignores both size arguments. */
    override fun fillMatrix(originalWidth: Int, originalHeight: Int, matrix: Matrix) {
        matrix.reset()
    }

    override fun toString(): String = "NoTransformableEvent"
}

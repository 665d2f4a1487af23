package unnamed

import android.graphics.Matrix

/** A [MatrixBuilder] that gives a copy of one fixed matrix, whatever the size. */
class TransformOptions(private val matrix: Matrix) : MatrixBuilder() {
    override fun fillMatrix(originalWidth: Int, originalHeight: Int, matrix: Matrix) {
        matrix.set(this.matrix)
    }
}

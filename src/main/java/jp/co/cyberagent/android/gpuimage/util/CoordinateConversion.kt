/*
 * Builds the column-major 4x4 model-view-projection matrix for OpenGL. It places a modelSize
 * image, transformed in pixel units by an android.graphics.Matrix, inside a windowSize viewport.
 * The setters, setMatrix and withMatrix only mark the result stale. getMvMatrix then recomputes it
 * lazily on its next call and writes into the same mvMatrixData array each time.
 */
package jp.co.cyberagent.android.gpuimage.util

import android.graphics.Matrix
import android.util.Size

class CoordinateConversion(androidMatrix: Matrix = Matrix()) {

    @PublishedApi
    internal var androidMatrix: Matrix = androidMatrix
    private val mvMatrixData = FloatArray(16)

    private val viewMatrix = FloatArray(16).also {
        android.opengl.Matrix.setLookAtM(
            it, 0,
            0f, 0f, 1f,
            0f, 0f, 0f,
            0f, 1f, 0f
        )
    }
    private val projectionMatrix = FloatArray(16)

    private var modelMatrix = FloatArray(16)

    var windowSize = Size(0, 0)
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }

    var modelSize = Size(0, 0)
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }

    private val tempMatrix = Matrix()

    /**
     * Reads the 3x3 in row-major order and writes it back into the same array as a column-major
     * 4x4 that leaves z unchanged, so the perspective row m20, m21, m22 becomes the w row; values
     * must hold 16 floats.
     */
    private fun setFrom(values: FloatArray, matrix: Matrix) {
        matrix.getValues(values)

        val m00 = values[0]
        val m01 = values[1]
        val m02 = values[2]
        val m10 = values[3]
        val m11 = values[4]
        val m12 = values[5]
        val m20 = values[6]
        val m21 = values[7]
        val m22 = values[8]

        // Transpose into a column-major 4x4 matrix
        values[0] = m00
        values[1] = m10
        values[2] = 0f

        values[3] = m20
        values[4] = m01
        values[5] = m11
        values[6] = 0f
        values[7] = m21

        values[8] = 0f
        values[9] = 0f
        values[10] = 1f
        values[11] = 0f
        values[12] = m02
        values[13] = m12
        values[14] = 0f
        values[15] = m22
    }

    /**
     * Starts true so the first getMvMatrix call computes the matrix.
     */
    var isInvalidated = true
        private set

    private fun updateMatrix() {
        if (isInvalidated.not()) return
        // Cleared before the work because the multiplications below call getMvMatrix, which would
        // otherwise re-enter this method without end.
        isInvalidated = false
        updateProjectionMatrix()
        android.opengl.Matrix.multiplyMM(getMvMatrix(), 0, projectionMatrix, 0, viewMatrix, 0)

        // tempMatrix maps normalized -1..1 coordinates into model pixels, applies androidMatrix
        // there, and maps back; with a 200 px wide model x = -1 goes to 0 and x = 1 to 200, and
        // after an identity matrix 200 returns to 1.
        tempMatrix.setScale(modelSize.width / 2f, modelSize.height / 2f)
        tempMatrix.postTranslate(modelSize.width / 2f, modelSize.height / 2f)
        tempMatrix.postConcat(androidMatrix)
        tempMatrix.postScale(2f / modelSize.width, 2f / modelSize.height)
        tempMatrix.postTranslate(-1f, -1f)
        setFrom(
            modelMatrix,
            tempMatrix
        )

        // multiplyMM gives undefined results when the output overlaps an input, so the left
        // operand is a copy.
        android.opengl.Matrix.multiplyMM(getMvMatrix(), 0, getMvMatrix().copyOf(), 0, modelMatrix, 0)
    }

    private fun updateProjectionMatrix() {
        // With any size at zero the previous projection stays, which is all zeros before the first
        // valid sizes.
        if (windowSize.width > 0 &&
            windowSize.height > 0 &&
            modelSize.width > 0 &&
            modelSize.height > 0
        ) {
            // The model spans -1..1, so the right edge is -1 plus twice the window-to-model ratio:
            // a 400 px window and a 200 px model give right = 3, leaving the model in the left
            // half; the y scale of -1 then puts model row 0 at the top.
            val right = -1f + (windowSize.width / modelSize.width.toFloat()) * 2f
            val bottom = 1f - (windowSize.height / modelSize.height.toFloat()) * 2f
            android.opengl.Matrix.orthoM(projectionMatrix, 0, -1f, right, bottom, 1f, -1f, 1f)
            android.opengl.Matrix.scaleM(projectionMatrix, 0, 1f, -1f, 1f)
        }
    }

    fun invalidate() {
        isInvalidated = true
    }

    /**
     * Compares by identity, so mutating the current instance in place does not invalidate;
     * withMatrix invalidates after running its lambda.
     */
    fun setMatrix(androidMatrix: Matrix) {
        if (this.androidMatrix === androidMatrix) return
        this.androidMatrix = androidMatrix
        invalidate()
    }

    fun setModelSize(width: Int, height: Int) {
        if (modelSize.width == width && modelSize.height == height) return
        modelSize = Size(width, height)
    }

    fun setWindowSize(width: Int, height: Int) {
        if (windowSize.width == width && windowSize.height == height) return
        windowSize = Size(width, height)
    }

    fun getMvMatrix(): FloatArray {
        updateMatrix()
        return mvMatrixData
    }

    fun withMatrix(function: (Matrix) -> Unit) {
        function(androidMatrix)
        invalidate()
    }
}

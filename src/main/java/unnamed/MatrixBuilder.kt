/*
 * Creates a fresh identity Matrix on each call and lets a subclass write the transform for the
 * given size into it.
 */
package unnamed

import android.graphics.Matrix

/**
 * 根据宽高构造变换矩阵，具体变换由子类填充。
 */
abstract class MatrixBuilder {

    fun buildMatrix(originalWidth: Int, originalHeight: Int): Matrix {
        val matrix = Matrix()
        fillMatrix(originalWidth, originalHeight, matrix)
        return matrix
    }

    abstract fun fillMatrix(originalWidth: Int, originalHeight: Int, matrix: Matrix)

}

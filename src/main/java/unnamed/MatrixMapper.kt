/*
 * Makes destMatrix follow later changes to sourceMatrix. recompute maps the corner points (0,0)
 * and (width,height) through destMatrix, then through the inverse of sourceMatrix, and stores them
 * as dstPoints. Each applyTransform maps dstPoints forward through sourceMatrix and rebuilds
 * destMatrix from the two point pairs. applyTransform does nothing until recompute has run, and it
 * stops again after invalidate or a size change.
 */
package unnamed

import android.graphics.Matrix
import androidx.compose.ui.unit.IntSize

class MatrixMapper(
	private val sourceMatrix: Matrix,
	private val destMatrix: Matrix,
	private var size: IntSize
) {
	private val srcPoints = FloatArray(4)

	private val midPoints = FloatArray(4)

	private val dstPoints = FloatArray(4)

	private var dirty: Boolean = false

	private var cachedVersion: Long = Long.MIN_VALUE

	private val scratch by lazy { Matrix() }

	init {
		resetPoints()
	}

	fun recompute() {
		// A zero or negative size gives no usable corner points, so the previous state is kept.
		if (size.width <= 0 || size.height <= 0) {
			return
		}

		destMatrix.mapPoints(midPoints, srcPoints)
		inverseOf(sourceMatrix).mapPoints(dstPoints, midPoints)
		dirty = true
		cachedVersion = Long.MIN_VALUE
	}

	fun invalidate() {
		dirty = false
	}

	fun applyTransform() {
		if (!dirty) {
			return
		}
		val version = keyOf(sourceMatrix)
		// A plain Matrix has no version, so Long.MIN_VALUE forces a rebuild on every call. An
		// ObservableMatrix is rebuilt only when its version differs from the last one applied.
		if (version == Long.MIN_VALUE || version != cachedVersion) {
			sourceMatrix.mapPoints(midPoints, dstPoints)
			destMatrix.setPolyToPoly(
				/* src = */ srcPoints,
				/* srcIndex = */ 0,
				/* dst = */ midPoints,
				/* dstIndex = */ 0,
				/* pointCount = */ 2
			)
			cachedVersion = version
		}
	}

	fun keyOf(matrix: Matrix): Long {
		if (matrix is ObservableMatrix) {
			return matrix.getVersion()
		}
		return Long.MIN_VALUE
	}

	fun inverseOf(matrix: Matrix): Matrix {
		if (matrix is ObservableMatrix) {
			return matrix.getSnapshot()
		}
		// scratch is shared, so the returned matrix is overwritten by the next call.
		matrix.invert(scratch)
		return scratch
	}

	fun resetPoints() {
		srcPoints[0] = 0f
		srcPoints[1] = 0f
		srcPoints[2] = size.width.toFloat()
		srcPoints[3] = size.height.toFloat()
	}

	fun updateSize(newSize: IntSize) {
		if (size == newSize) {
			return
		}

		dirty = false
		size = newSize
		resetPoints()
	}
}

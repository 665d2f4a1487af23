/*
 * Builds one matrix that maps NDC vertices to source pixels, through the optional extra matrix and
 * then the base matrix, then from target pixels back to NDC, and caches the mapped vertices. The
 * size setters mark the transform dirty. getMappedPoints recomputes the vertices only when the
 * transform is dirty and all four sizes are positive. setClipRect and setExtraMatrix, like changes
 * to baseMatrix, do not set dirty, so markDirty must follow them for the points to change.
 */
package unnamed

import android.graphics.Matrix
import android.graphics.RectF

/**
 * Source->target transform applied to normalized device coordinates.
 *
 * Holds the source and target sizes, a clip rect and an optional extra matrix
 * that is applied before the base matrix.
 */
class ViewportTransform(
    private val baseMatrix: Matrix = Matrix()
) {
    private var sourceWidth: Int = 0
    private var sourceHeight: Int = 0
    private var targetWidth: Int = 0
    private var targetHeight: Int = 0
    private var clipRect: RectF? = null
    private var extraMatrix: Matrix? = null
    private var dirty: Boolean = true
    /**
     * A private copy that update overwrites in place.
     */
    private val mappedPoints: FloatArray = GeometryConstants.ndcVertices().clone()
    /**
     * Created once and reset on every recomputation.
     */
    val workMatrix by lazy { createMatrix() }

    private fun createMatrix(): Matrix {
        return Matrix()
    }

    fun getClipRect(): RectF? = clipRect

    fun getMappedPoints(): FloatArray {
        update()
        return mappedPoints
    }

    fun getSourceHeight(): Int = sourceHeight

    fun getSourceRect(): android.graphics.RectF = android.graphics.RectF(
        0f,
        0f,
        sourceWidth.toFloat(),
        sourceHeight.toFloat()
    )

    fun getSourceWidth(): Int = sourceWidth

    fun getBaseMatrix(): Matrix = baseMatrix

    fun getTargetHeight(): Int = targetHeight

    fun getTargetRect(): android.graphics.RectF = android.graphics.RectF(
        0f,
        0f,
        targetWidth.toFloat(),
        targetHeight.toFloat()
    )

    fun getTargetWidth(): Int = targetWidth


    fun markDirty() {
        dirty = true
    }

    fun isDirty(): Boolean = dirty

    fun setTargetSize(width: Int, height: Int) {
        targetWidth = width
        targetHeight = height
        markDirty()
    }

    fun setClipRect(clipRect: RectF?) {
        this.clipRect = clipRect
    }

    fun setExtraMatrix(extraMatrix: Matrix?) {
        this.extraMatrix = extraMatrix
    }

    fun setSourceSize(width: Int, height: Int) {
        sourceWidth = width
        sourceHeight = height
        markDirty()
    }

    private fun update() {
        // If any size is zero, the earlier points are kept (initially the unmapped vertices) and
        // dirty stays set.
        if (sourceWidth <= 0 || sourceHeight <= 0 || targetWidth <= 0 || targetHeight <= 0 || !dirty) {
            return
        }

        workMatrix.reset()
        // NDC -> source pixels
        workMatrix.postScale(1f, -1f, 0f, 0f)
        workMatrix.postTranslate(1f, 1f)
        workMatrix.postScale(sourceWidth / 2f, sourceHeight / 2f, 0f, 0f)

        // source -> destination
        extraMatrix?.let { matrix ->
            workMatrix.postConcat(matrix)
            // Because postConcat appends, the extra matrix applies before the base matrix.
            workMatrix.postConcat(baseMatrix)
        } ?: workMatrix.postConcat(baseMatrix)

        // destination pixels -> NDC
        workMatrix.postScale(2f / targetWidth, 2f / targetHeight, 0f, 0f)
        workMatrix.postTranslate(-1f, -1f)
        workMatrix.postScale(1f, -1f, 0f, 0f)

        workMatrix.mapPoints(mappedPoints, GeometryConstants.ndcVertices())
        // Cleared only after a full recomputation.
        dirty = false
    }
}

/*
 * Holds an image's placement as an Android Matrix plus its width and height, and derives the
 * mapped corners, bounds, center, scale, rotation and translation from them. Mutators edit the
 * matrix and then call markDirty, which sets two flags. pointsDirty makes the next corner read run
 * update, which maps the unmapped rectangle into corners. valuesDirty makes the next
 * getMatrixValue reread the nine matrix values into a cached array. Under uniform scale, scaling
 * or rotating about a point is a pre-operation about the local center plus a compensating
 * translation; otherwise it is a post-operation about the point itself.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import androidx.annotation.IntRange
import androidx.annotation.Size
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt

open class ImageTransform2(
    @JvmField var width: Int = 0,
    @JvmField var height: Int = 0,
    @JvmField var matrix: Matrix = Matrix()
) {

    /**
     * True when the cached matrixValues no longer reflect matrix; setPointsDirty(true) raises it
     * and only getMatrixValue lowers it.
     */
    @JvmField
    var valuesDirty: Boolean = true
    /**
     * True when corners must be recomputed from matrix; ensureUpdated checks it before any corner
     * read.
     */
    @JvmField
    var pointsDirty: Boolean = true

    /**
     * Mapped corners as x,y pairs in the order top-left, top-right, bottom-left, bottom-right of
     * the unmapped width by height rectangle.
     */
    @JvmField
    val corners: FloatArray = FloatArray(CORNER_VALUE_COUNT)


    /**
     * Clamps the factor so the resulting uniform scale stays within the bounds, applies it through
     * scaleAroundPoint, and returns true in every case.
     */
    fun scaleClampedAt(scale: Float, x: Float, y: Float, minScaleValue: Float, maxScaleValue: Float): Boolean {
        val isValidScale = true
        val clampedScale = clampScale(
            scale = scale,
            minScale = minScaleValue,
            maxScale = maxScaleValue
        )
        scaleAroundPoint(clampedScale, clampedScale, x, y)
        return isValidScale
    }


    /**
     * These lazies defer allocating the cached values and the scratch objects until a method first
     * needs them.
     */
    @JvmField
    val matrixValuesLazy = lazy { newMatrixValues() }
    @JvmField
    val scratchMatrixLazy = lazy { newScratchMatrix() }
    @JvmField
    val scratchPointLazy = lazy { newScratchPoint() }

    val matrixValues: FloatArray get() = matrixValuesLazy.value

    /**
     * Calls ensureUpdated first, so the offset reflects the current matrix; corner n sits at
     * indices 2n and 2n+1.
     */
    fun getCornerOffset(cornerIndex: Int): Offset {
        ensureUpdated()

        val baseIndex = cornerIndex * 2
        return Offset(x = corners[baseIndex], y = corners[baseIndex + 1])
    }

    /**
     * Scales around the given point; uses a post-scale when the current scale isn't uniform */
    open fun scaleAt(scaleX: Float, scaleY: Float, xBitmap: Float, yBitmap: Float) {
        // With uniform scale, the center-based path keeps the given point fixed; the post-scale
        // below instead scales about the point in mapped coordinates.
        if (!hasNonUniformScale()) {
            scaleAroundPoint(scaleX, scaleY, xBitmap, yBitmap)
            return
        }

        matrix.postScale(
            /* sx =  */scaleX,
            /* sy =  */scaleY,
            /* px =  */xBitmap,
            /* py =  */yBitmap
        )
        markDirty()
    }

    fun getCornerPoint(point: Int): PointF {
        val pointOut = PointF()
        fillCornerPoint(point, pointOut)
        return pointOut
    }

    val scratchMatrix: Matrix get() = scratchMatrixLazy.value
    val scratchPointValues: FloatArray get() = scratchPointLazy.value

    open fun translateBy(dx: Float, dy: Float) {
        // A zero move returns before markDirty, so cached corners and values stay valid.
        if (dx == 0f && dy == 0f) return

        matrix.postTranslate(/* dx =  */dx, /* dy = */ dy)
        markDirty()
    }

    fun resetMatrix() {
        matrix.reset()
        markDirty()
    }

    fun fillCornerPoint(point: Int, pointOut: PointF) {
        ensureUpdated()

        // The same 2n, 2n+1 layout as getCornerOffset, written into the caller's PointF to avoid
        // allocating one.
        val baseIndex = point * 2
        pointOut.set(
            /* x =  */corners[baseIndex],
            /* y =  */corners[baseIndex + 1]
        )
    }

    /**
     * Writes the untransformed rectangle into corners without marking dirty; update calls it right
     * before mapping through matrix.
     */
    fun resetCorners() {
        setCorner(cornerIndex = 0, x = 0f, y = 0f)
        setCorner(cornerIndex = 1, x = width.toFloat(), y = 0f)
        setCorner(cornerIndex = 2, x = 0f, y = height.toFloat())
        setCorner(cornerIndex = 3, x = width.toFloat(), y = height.toFloat())
    }

    /**
     * Fills a caller-supplied array of at least 8 floats with the unmapped rectangle, leaving
     * corners untouched.
     */
    fun fillCorners(@Size(value = 8L) array: FloatArray) {
        setCornerValue(cornerIndex = 0, x = 0f, y = 0f, array = array)
        setCornerValue(cornerIndex = 1, x = width.toFloat(), y = 0f, array = array)
        setCornerValue(cornerIndex = 2, x = 0f, y = height.toFloat(), array = array)
        setCornerValue(cornerIndex = 3, x = width.toFloat(), y = height.toFloat(), array = array)
    }

    fun setHeight(height: Int) {
        this.height = height
        markDirty()
    }

    /**
     * Keeps a reference to the given Matrix, so later edits to it through either owner change this
     * transform.
     */
    fun setMatrix(matrix: Matrix) {
        this.matrix = matrix
        markDirty()
    }

    fun getCornerX(cornerIndex: Int): Float {
        ensureUpdated()
        return corners[cornerIndex * 2]
    }

    fun setPointsDirty(pointsDirty: Boolean) {
        // Raising the flag also invalidates the value cache, but clearing it leaves valuesDirty as
        // it is, since corners being fresh says nothing about the cache.
        if (pointsDirty) valuesDirty = true
        this.pointsDirty = pointsDirty
    }

    fun getCornerY(cornerIndex: Int): Float {
        ensureUpdated()
        return corners[cornerIndex * 2 + 1]
    }

    /**
     * Writes directly without marking dirty, so the next update overwrites this value.
     */
    fun setCorner(cornerIndex: Int, x: Float, y: Float) {
        val baseIndex = cornerIndex * 2
        corners[baseIndex] = x
        corners[baseIndex + 1] = y
    }

    open fun containsPoint(xBitmap: Float, yBitmap: Float): Boolean {
        // Maps the point back into unmapped bitmap space; a singular matrix, such as one with zero
        // scale, has no inverse and counts as no hit.
        val hasInvertedMatrix = matrix.invert(scratchMatrix)
        if (!hasInvertedMatrix) return false

        scratchPointValues[0] = xBitmap
        scratchPointValues[1] = yBitmap
        scratchMatrix.mapPoints(/* pts = */ scratchPointValues)

        // Both bounds are inclusive, so points exactly on an edge count as inside.
        return scratchPointValues[0].between(0f, width.toFloat())
                && scratchPointValues[1].between(0f, height.toFloat())
    }

    /**
     * Returns the live array without calling ensureUpdated, so values can be stale until a corner
     * getter or ensureUpdated runs.
     */
    fun getCorners(): FloatArray {
        return corners
    }

    fun drawTo(canvas: Canvas, sourceEditedBitmap: Bitmap, paint: Paint? = null) {
        canvas.drawBitmap(
            /* bitmap = */ sourceEditedBitmap,
            /* matrix = */ matrix,
            /* paint = */ paint
        )
    }

    fun setCornerValue(cornerIndex: Int, x: Float, y: Float, @Size(value = 8L) array: FloatArray) {
        val baseIndex = cornerIndex * 2
        array[baseIndex] = x
        array[baseIndex + 1] = y
    }

    fun getUniformScale(): Float {
        return getScaleX()
    }

    /**
     * Converts an absolute target into relative factors per axis; with current scale 2 and target
     * 3, both factors are 1.5.
     */
    fun setScale(scaleValue: Float) {
        val value = getScaleX()
        val pivotScaleX = scaleValue / value
        val pivotScaleY = scaleValue / getScaleY()
        scaleAtCenter(pivotScaleX, pivotScaleY)
    }


    /**
     * Matrix value indices 2 and 5 are the x and y translation terms of the Android Matrix.
     */
    fun getTranslation(): PointF {
        return PointF(
            /* x = */getMatrixValue(2),
            /* y =  */getMatrixValue(5)
        )
    }

    /**
     * Changing the size also resets the matrix to identity, unlike setWidth and setHeight, which
     * keep it.
     */
    open fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height

        resetMatrix()
    }

    fun forEachCorner(action: (index: Int, x: Float, y: Float) -> Unit) {
        for (index in 0 until 4) action(
            /* index = */ index,
            /*  x = */getCornerX(index),
            /*   y = */getCornerY(index)
        )
    }


    fun setTranslationX(translationX: Float) {
        // Moves by the difference to the current x translation; translating from 10 to 25 posts a
        // move of 15.
        this.translateBy(translationX - this.translationX, 0f)
    }

    val translationX: Float get() = getMatrixValue(2)


    /**
     * Axis-aligned box around the four mapped corners, which may be rotated; a square of side 10
     * rotated 45 degrees about its center yields a box about 14.1 wide.
     */
    val bounds: Rect
        get() {
            var minX = Float.MAX_VALUE
            var maxX = -Float.MAX_VALUE
            var minY = Float.MAX_VALUE
            var maxY = -Float.MAX_VALUE

            for (point in 0 until 4) {
                val x = getCornerX(point)
                val y = getCornerY(point)

                if (x < minX) minX = x
                if (x > maxX) maxX = x
                if (y < minY) minY = y
                if (y > maxY) maxY = y
            }

            return Rect(
                left = minX,
                top = minY,
                right = maxX,
                bottom = maxY
            )
        }

    fun setTranslationY(translationY: Float) {
        this.translateBy(0f, translationY - this.translationY)
    }

    @JvmField
    val scratchPoint = PointF()
    /**
     * Midpoint of the diagonal from corner 0 to corner 3, which is the center of the mapped
     * parallelogram. The returned PointF is the shared scratchPoint, overwritten on the next call.
     */
    val center: PointF
        get() {
            fillCornerPoint(0, scratchPoint)
            val startX = scratchPoint.x
            val startY = scratchPoint.y

            fillCornerPoint(3, scratchPoint)

            scratchPoint.set(
                (startX + scratchPoint.x) / 2f,
                (startY + scratchPoint.y) / 2f
            )
            return scratchPoint
        }

    val translationY: Float get() = getMatrixValue(5)

    fun getCenterX(): Float = center.x

    val width2: Int get() = width

    fun setWidth(width: Int) {
        this.width = width
        markDirty()
    }

    /**
     * Length of the matrix's first column (values 0 and 3), so rotation does not change it; the
     * sign of a mirrored axis is lost.
     */
    fun getScaleX(): Float =
        sqrt((getMatrixValue(0).pow(2) + getMatrixValue(3).pow(2)))


    /**
     * Length of the second column (values 1 and 4), the y-axis counterpart of getScaleX.
     */
    fun getScaleY(): Float =
        sqrt((getMatrixValue(4).pow(2) + getMatrixValue(1).pow(2)))


    open fun ensureUpdated() {
        // @formatter:off
        if (pointsDirty) update()
        // @formatter:on
    }


    /**
     * Returns a relative factor such that current scale times factor lands within the bounds. With
     * current scale 2, factor 0.2 and minimum 0.5, 0.4 falls below it, so it returns 0.25 and 2
     * times 0.25 gives 0.5.
     */
    fun clampScale(scale: Float, minScale: Float, maxScale: Float): Float {
        val uniformScale = getUniformScale()
        val newScale = uniformScale * scale
        return when {

            newScale < minScale -> minScale / uniformScale

            newScale > maxScale -> maxScale / uniformScale

            else -> scale
        }
    }

    /**
     * Returns true if [getScaleX] and [getScaleY] aren't equal (with some room for error) */
    fun hasNonUniformScale(): Boolean {
        val diff = abs(getScaleX() - getScaleY())
        // Tolerance absorbs float error in the square roots, so rotation alone does not count as
        // non-uniform.
        return diff > 0.000001
    }

    val centerY: Float get() = center.y

    /**
     * Mark the points as dirty, causing them to update on next use */
    open fun markDirty() {
        setPointsDirty(true)
    }

    open fun rotateAtCenter(rotation: Float) {
        // Pivot is the center in unmapped bitmap coordinates, because preRotate applies before the
        // existing matrix.
        val pivotX = width / 2f
        val pivotY = height / 2f

        matrix.preRotate(
            /* degrees =  */rotation,
            /* px = */ pivotX,
            /* py =  */pivotY
        )

        markDirty()
    }

    /**
     * For a rotation of t degrees, value 0 is cos t and value 1 is minus sin t; for 90 degrees,
     * atan2(-1, 0) is -90, so this returns 90.
     */
    fun getRotation(): Float =
        (-atan2(getMatrixValue(1), getMatrixValue(0))).toDegrees()


    fun setRotationAt(rotation: Float, xBitmap: Float, yBitmap: Float) {
        // Predicts where the point would land if rotated about the mapped center; for center
        // (0,0), point (10,0) and 90 degrees it lands at (0,10).
        scratchMatrix.setRotate(
            /* degrees =  */rotation,
            /* px =  */getCenterX(),
            /* py =  */centerY
        )

        scratchPointValues[0] = xBitmap
        scratchPointValues[1] = yBitmap
        scratchMatrix.mapPoints(/* pts =  */scratchPointValues)

        rotateAtCenter(rotation)

        // Shifts the point back to where it was; in the example above, that is a move of (10,-10).
        translateBy(
            dx = xBitmap - scratchPointValues[0],
            dy = yBitmap - scratchPointValues[1]
        )
    }

    /**
     * Rotates around the given point; uses a post-rotation when the current scale isn't uniform */
    fun rotateAt(rotation: Float, xBitmap: Float, yBitmap: Float) {
        if (!hasNonUniformScale()) {
            setRotationAt(rotation, xBitmap, yBitmap)
            return
        }

        matrix.postRotate(
            /* degrees =  */rotation,
            /* px =  */xBitmap,
            /* py =  */yBitmap
        )
        markDirty()
    }

    fun getHeight(): Int = height

    fun getMatrix(): Matrix = matrix

    /**
     * Updates any changes made to [matrix] to [corners] */
    open fun update() {
        // Resetting first is required, since mapPoints maps in place and would otherwise apply the
        // matrix on top of already mapped values.
        resetCorners()
        matrix.mapPoints(corners)
        setPointsDirty(false)
    }

    fun Number.toDegrees(): Float {
        return Math.toDegrees(this.toDouble()).toFloat()
    }

    /*
    +----------------------+
    + ----- Scale code ----- +
    +----------------------+
   */

    fun scaleClamped(scale: Float, minScale: Float, maxScale: Float): Boolean {
        val clampedScale = clampScale(
            scale = scale,
            minScale = minScale,
            maxScale = maxScale
        )
        // Factors are relative to the current scale, as clampScale returns; the result is always
        // true.
        scaleAtCenter(
            scaleX = clampedScale,
            scaleY = clampedScale
        )
        return true
    }


    open fun scaleAtCenter(scaleX: Float, scaleY: Float) {
        val centerX = width / 2f
        val centerY = height / 2f

        // Pre-scaling about the local center keeps the mapped center fixed.
        matrix.preScale(
            /* sx =  */scaleX,
            /* sy =  */scaleY,
            /* px =  */centerX,
            /* py =  */centerY
        )
        markDirty()
    }

    open fun scaleAroundPoint(scaleX: Float, scaleY: Float, xBitmap: Float, yBitmap: Float) {
        // Offsets are measured from the mapped center before scaling, since scaleAtCenter changes
        // the corners.
        val diffX = xBitmap - getCenterX()
        val diffY = yBitmap - centerY

        scaleAtCenter(scaleX, scaleY)

        val deltaScaleX = scaleX - 1
        val deltaScaleY = scaleY - 1

        // After uniform scaling about the center, a point at offset d moves to s times d, so
        // shifting by -(s-1)d returns it. For center 100, point 150 and s = 2, the point goes to
        // 200 and moves back by 50.
        translateBy(
            dx = -(diffX * deltaScaleX),
            dy = -(diffY * deltaScaleY)
        )
    }

    // Matrix util functions
    fun getMatrixValue(@IntRange(from = 0L, to = 9L) valueIndex: Int): Float {
        // Refills the whole cache once per invalidation, so reading several values after one
        // change costs a single getValues call.
        if (valuesDirty) {
            valuesDirty = false
            matrix.getValues(matrixValues)
        }
        return matrixValues[valueIndex]
    }

    companion object {

        /**
         * Four corners times two coordinates.
         */
        private const val CORNER_VALUE_COUNT = 8

        private fun Float.between(min: Float, max: Float): Boolean =
            min <= this && this <= max

        @JvmStatic
        fun newMatrixValues(): FloatArray = FloatArray(9)

        @JvmStatic
        fun newScratchPoint(): FloatArray = FloatArray(2)

        @JvmStatic
        fun newScratchMatrix(): Matrix = Matrix()
    }
}

/*
 * Draws an asset bitmap through a PointHandles mesh, offset by an origin derived from the asset
 * size and optionally mirrored. updateLayout derives the origin, the reported view size and the
 * handle size from the superclass size. It runs at construction and again after updateFrom swaps
 * in a new asset. Hit tests first give the handles a transform, then ask them. writeTo exports the
 * sizes and mesh, and two fixed points in a 1200x1600 design space are scaled to the asset and
 * shifted by the origin.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import androidx.core.graphics.withScale
import androidx.core.graphics.withTranslation
import kotlin.math.roundToInt

class PointerImageView(asset: BitmapLayer) : ScaledClipPainter(asset) {

    companion object {
        /**
         * Fractions of the asset size used to build the origin; for example, a 1000x1000 asset
         * gives an origin of (-336, -220).
         */
        const val xRatio = 336f / 1000f
        const val yRatio = 220f / 1000f
        const val sizeRatio = 520f / 1000f

        /**
         * Design-space size that the fixed handle points are expressed in; scaling divides the
         * asset size by these.
         */
        const val designWidth = 1200f
        const val designHeight = 1600f
        const val handleSize = 600f
        const val handleRadius = handleSize * 0.3f
        const val pointY = 544f
    }

    /**
     * A single PointF that updateLayout mutates with set; the same instance is passed to
     * PointHandles.
     */
    val origin = PointF()
    /**
     * Returned by the getWidth and getHeight overrides; layout code still uses super's sizes.
     */
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    var mirrored: Boolean = false
    // Named apart on the JVM from ImageWrapper.getBitmap(), which draws the proxy into a new bitmap.
    @get:JvmName("getHairBitmap")
    var bitmap: Bitmap = asset.getBitmap()
    /**
     * Declared before init, so the handles exist when updateLayout calls setSize.
     */
    private val handles = PointHandles(origin)
    /**
     * A scratch matrix reused by each hit test, so the caller's matrix is never modified.
     */
    private val tempMatrix = Matrix()

    override fun getWidth(): Int = viewWidth
    override fun getHeight(): Int = viewHeight

    /**
     * Must stay below the handles and tempMatrix initializers, since Kotlin runs initializers in
     * declaration order.
     */
    init {
        updateLayout()
    }

    override fun drawContent(
        canvas: Canvas,
        paint: Paint?
    ) {
        val x = origin.x
        val y = origin.y

        canvas.withTranslation(x, y) {
            // The flip is about the bitmap's center inside the translation, so the mirrored image
            // keeps its position.
            if (mirrored) {
                canvas.scale(
                    -1f, 1f,
                    bitmap.width / 2f, bitmap.height / 2f
                )
            }
            handles.draw(canvas, bitmap, paint)
        }
    }

    /**
     * updateLayout runs last, after both the bitmap and the layer have been replaced.
     */
    fun updateFrom(asset: BitmapLayer) {
        bitmap = asset.getBitmap()
        layer = asset
        updateLayout()
    }

    fun setMatrixValues(values: FloatArray) {
        handles.setMeshData(values)
    }

    fun getMatrixValues(): FloatArray = handles.getMeshData()

    /**
     * Mirroring is prepended about the center of the reported width and height, which are
     * viewWidth and viewHeight.
     */
    fun hitTestTransformed(x: Float, y: Float, matrix: Matrix): Boolean {
        tempMatrix.set(matrix)

        if (mirrored) {
            tempMatrix.preScale(-1f, 1f, width / 2f, height / 2f)
        }
        handles.setTransform(tempMatrix)
        return handles.isInside(x, y)
    }

    /**
     * Example with a 1000x1000 super size: origin (-336, -220), view width 328, and view height
     * 299.99998, which rounds to 300.
     */
    fun updateLayout() {
        origin.set(-super.getWidth() * xRatio, -super.getHeight() * yRatio)
        viewWidth = (super.getWidth() * 0.328f).roundToInt()
        viewHeight = (super.getHeight() * 0.29999998f).roundToInt()
        handles.setSize(super.getWidth(), super.getHeight())
    }

    fun hitTestPoint(x: Float, y: Float): Boolean = handles.hitPoint(x, y)

    fun hitTestHandle(x: Float, y: Float): Boolean = handles.hitHandle(x, y)

    /**
     * Writes the asset size, not the reported view size.
     */
    fun writeTo(target: HairOperateData) {
        target.hairWidth = super.getWidth()
        target.hairHeight = super.getHeight()
        target.meshWidth = handles.getMeshWidth()
        target.meshHeight = handles.getMeshHeight()
        target.meshData = handles.getMeshData()
    }

    /**
     * Saves and restores the paint's color, style and stroke width, so the caller's paint comes
     * back unchanged.
     */
    fun drawDebugPoints(canvas: Canvas, paint: Paint) {
        val x = origin.x
        val y = origin.y

        canvas.withTranslation(x, y) {
            val scaleX = super.getWidth() / designWidth
            val scaleY = super.getHeight() / designHeight
            withScale(scaleX, scaleY) {
                val leftX = 510f
                val rightX = designWidth - leftX
                val yPos = pointY

                val oldColor = paint.color
                val oldStyle = paint.style
                val oldWidth = paint.strokeWidth
                paint.style = Paint.Style.FILL
                paint.strokeWidth = 20f

                paint.color = android.graphics.Color.GREEN
                canvas.drawPoint(leftX, yPos, paint)

                paint.color = android.graphics.Color.BLUE
                canvas.drawPoint(rightX, yPos, paint)

                paint.color = oldColor
                paint.style = oldStyle
                paint.strokeWidth = oldWidth
            }
        }
    }

    /**
     * Scales first and then translates, matching drawDebugPoints; mirroring is not applied. A
     * 1200x1600 asset gives scale 1 and origin (-403.2, -352), so p1 is (106.8, 192) and p2 is
     * (286.8, 192).
     */
    fun getHandlePoints(): Pair<PointF, PointF> {
        val leftX = 510f
        val rightX = designWidth - leftX
        val yPos = pointY

        val matrix = Matrix()
        val scaleX = super.getWidth() / designWidth
        val scaleY = super.getHeight() / designHeight
        matrix.postScale(scaleX, scaleY)
        matrix.postTranslate(origin.x, origin.y)

        val p1 = PointF(leftX, yPos)
        val p2 = PointF(rightX, yPos)
        MatrixPointMapper.INSTANCE.mapPoint(matrix, p1)
        MatrixPointMapper.INSTANCE.mapPoint(matrix, p2)
        return p1 to p2
    }

}

package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import kotlin.math.hypot

/**
 * The hair layer's mesh and hit areas, for [PointerImageView]. The hair bitmap is drawn through a
 * (meshWidth x meshHeight) bitmap mesh whose vertices are in layer pixels; a new layer size starts
 * from the regular grid, and [setMeshData] restores a saved mesh. Hit tests take view points and
 * map them back through the transform last given to [setTransform] (the view matrix; the layer
 * sits at [origin] inside it). The two anchor points and the handle circle are laid out in the
 * 1200x1600 design space of [PointerImageView] and scaled to the layer size.
 */
class PointHandles(private val origin: PointF) {

    companion object {
        private const val MESH_SIZE = 20
    }

    private var layerWidth = 0
    private var layerHeight = 0
    private val meshSize = MeshCompat.constrainMeshSize(MESH_SIZE, MESH_SIZE)
    private val meshWidth = meshSize.width
    private val meshHeight = meshSize.height
    private var meshData = FloatArray(0)
    private val transform = Matrix()
    private val inverse = Matrix()
    private val point = FloatArray(2)

    /** Sets the layer size; a changed size resets the mesh to the regular grid. */
    fun setSize(width: Int, height: Int) {
        if (width == layerWidth && height == layerHeight && meshData.isNotEmpty()) return
        layerWidth = width
        layerHeight = height
        meshData = regularMesh(width, height)
    }

    private fun regularMesh(width: Int, height: Int): FloatArray {
        val data = MeshCompat.allocMeshData(meshWidth, meshHeight)
        var i = 0
        for (row in 0..meshHeight) {
            val y = height * row / meshHeight.toFloat()
            for (column in 0..meshWidth) {
                data[i++] = width * column / meshWidth.toFloat()
                data[i++] = y
            }
        }
        return data
    }

    /** A saved mesh of this mesh size; any other length is ignored. */
    fun setMeshData(values: FloatArray) {
        if (values.size != MeshCompat.allocMeshData(meshWidth, meshHeight).size) return
        meshData = values.copyOf()
    }

    fun getMeshData(): FloatArray = meshData.copyOf()

    fun getMeshWidth(): Int = meshWidth

    fun getMeshHeight(): Int = meshHeight

    fun draw(canvas: Canvas, bitmap: Bitmap, paint: Paint?) {
        if (meshData.isEmpty()) {
            canvas.drawBitmap(bitmap, 0f, 0f, paint)
            return
        }
        canvas.drawBitmapMesh(bitmap, meshWidth, meshHeight, meshData, 0, null, 0, paint)
    }

    /** The view matrix the layer is shown through; the layer's origin offset is added here. */
    fun setTransform(matrix: Matrix) {
        transform.set(matrix)
        transform.preTranslate(origin.x, origin.y)
        transform.invert(inverse)
    }

    private fun toLayer(x: Float, y: Float): FloatArray {
        point[0] = x
        point[1] = y
        inverse.mapPoints(point)
        return point
    }

    /** True when the view point lies within the bounds of the mesh. */
    fun isInside(x: Float, y: Float): Boolean {
        if (meshData.isEmpty()) return false
        var left = Float.MAX_VALUE
        var top = Float.MAX_VALUE
        var right = -Float.MAX_VALUE
        var bottom = -Float.MAX_VALUE
        for (i in meshData.indices step 2) {
            left = minOf(left, meshData[i])
            right = maxOf(right, meshData[i])
            top = minOf(top, meshData[i + 1])
            bottom = maxOf(bottom, meshData[i + 1])
        }
        val p = toLayer(x, y)
        return p[0] in left..right && p[1] in top..bottom
    }

    private fun scaleX() = layerWidth / PointerImageView.designWidth

    private fun scaleY() = layerHeight / PointerImageView.designHeight

    /** True when the view point is within the handle radius of either anchor point. */
    fun hitPoint(x: Float, y: Float): Boolean {
        val p = toLayer(x, y)
        val leftX = 510f
        val rightX = PointerImageView.designWidth - leftX
        val radius = PointerImageView.handleRadius * scaleX()
        return listOf(leftX, rightX).any { anchorX ->
            hypot(p[0] - anchorX * scaleX(), p[1] - PointerImageView.pointY * scaleY()) <= radius
        }
    }

    /** True when the view point is inside the handle circle between the anchor points. */
    fun hitHandle(x: Float, y: Float): Boolean {
        val p = toLayer(x, y)
        val centerX = PointerImageView.designWidth / 2f * scaleX()
        val centerY = PointerImageView.pointY * scaleY()
        return hypot(p[0] - centerX, p[1] - centerY) <= PointerImageView.handleSize / 2f * scaleX()
    }
}

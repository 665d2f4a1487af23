/*
 * Maps the image rectangle and single points through a transform matrix, caching the mapped
 * rectangle. The cache is keyed on matrixSource's version counter: getMappedRect recomputes only
 * when that version differs from the one last seen, and setSize forces a recompute by resetting
 * the stored version.
 */
package unnamed

import android.graphics.RectF
import androidx.compose.ui.geometry.Offset

open class TransformedBounds(
    width: Int = 0,
    height: Int = 0,
    val matrixSource: ObservableMatrix = ObservableMatrix()
) : ImageTransform2(width, height, matrixSource) {

    val matrixVersion: Long
        get() = matrixSource.getVersion()

    /**
     * MAX_VALUE marks the cache as stale, so the first getMappedRect call recomputes.
     */
    private var cachedVersion: Long = Long.MAX_VALUE

    /**
     * Shared by both point-mapping methods to avoid allocating per call.
     */
    private val pointBuffer = FloatArray(2)
    private val mappedRect = RectF()

    /**
     * 原始图片宽度变化，需要重新触发一次缓存
     */
    override fun setSize(width: Int, height: Int) {
        super.setSize(width, height)
        cachedVersion = Long.MAX_VALUE
    }

    /**
     * Returns the same RectF instance every call, so a caller changing it alters the cached
     * result.
     */
    fun getMappedRect(): RectF {
        if (cachedVersion != matrixVersion) {
            mappedRect.set(0f, 0f, width.toFloat(), height.toFloat())
            matrixSource.mapRect(mappedRect)
            cachedVersion = matrixVersion
        }
        return mappedRect
    }

    /**
     * toInt truncates, so a width of 99.7 gives 99.
     */
    open fun getMappedWidth(): Int = getMappedRect().width().toInt()

    open fun getMappedHeight(): Int = getMappedRect().height().toInt()

    /**
     * 通过矩阵将坐标点进行线性变换（如缩放/平移/旋转等）
     *
     * @param point 图片坐标点
     * @return 变换后的图片坐标点
     */
    fun mapOffset(point: Offset): Offset {
        pointBuffer[0] = point.x
        pointBuffer[1] = point.y

        // Maps through the inherited matrix, while mapOffsetDirect uses matrixSource.
        matrix.mapPoints(pointBuffer)
        val x = pointBuffer[0]
        val y = pointBuffer[1]

        return Offset(x, y)
    }

    fun mapOffsetDirect(point: Offset): Offset {
        pointBuffer[0] = point.x
        pointBuffer[1] = point.y

        matrixSource.mapPoints(pointBuffer)

        val x = pointBuffer[0]
        val y = pointBuffer[1]
        return Offset(x, y)
    }
}

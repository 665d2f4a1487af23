/*
 * Tracks a source rectangle inside a width-by-height area and its image under an observable
 * matrix, caching the mapped bounding rect and the four mapped corners. The source rect comes from
 * a supplier and is recomputed only when keySupplier returns a key different from the stored one.
 * Each mapped cache is rebuilt when its version differs from matrixVersion.
 */
package unnamed

import android.graphics.PointF
import android.graphics.RectF
import androidx.compose.ui.unit.IntRect
import java.util.UUID

class TransformableRect(
    width: Int = 0, height: Int = 0,
    matrix: ObservableMatrix = ObservableMatrix(),
    private val keySupplier: () -> String? = NullRectSupplier
) : TransformedBounds(width, height, matrix), RectSource {

    private var cachedRect: IntRect = IntRect(0, 0, width, height)
    private var rectSupplier: () -> IntRect = { fullRect(this) }
    /**
     * A random starting key ensures the first getCurrentRect call computes. With the default
     * supplier, which returns null, the key then stays null, so later calls reuse the cache until
     * refreshKey is called.
     */
    private var cacheKey: String? = UUID.randomUUID().toString()

    /**
     * Long.MAX_VALUE differs from any normal matrixVersion, so the first mapped read builds the
     * cache.
     */
    private var rectCacheVersion = Long.MAX_VALUE
    private val mappedRect2 = RectF()

    private var pointsCacheVersion = Long.MAX_VALUE
    private val pointsBuffer = FloatArray(8)

    override fun getCurrentRect(): IntRect {
        val key = keySupplier()
        if (key == cacheKey) {
            return cachedRect
        }
        cachedRect = rectSupplier()
        // A zero result from the supplier falls back to the full area when both sizes are
        // positive, for example IntRect(0, 0, 200, 100) for a 200x100 area.
        if (cachedRect == IntRect.Zero) {
            if (width > 0 && height > 0) {
                cachedRect = IntRect(0, 0, width, height)
            }
        }
        cacheKey = key
        // Shifting the versions forces the mapped caches to be rebuilt
        rectCacheVersion--
        pointsCacheVersion--
        return cachedRect
    }

    override fun getMappedHeight() = getMappedRect2().height().toInt()
    val mappedCenterX get() = getMappedRect2().centerX()
    val mappedCenterY get() = getMappedRect2().centerY()

    fun getPointAt(index: Int): PointF {
        return PointF().apply { fillPoint(index, this) }
    }

    /**
     * Valid indexes are 0 to 3. Index 4 reads position 8 and overflows the eight-value buffer.
     */
    fun fillPoint(index: Int, point: PointF) {
        ensureUpdated()
        point.set(
            mappedPoints[index * 2],
            mappedPoints[index * 2 + 1]
        )
    }

    /**
     * Corners are stored in the order top-left, top-right, bottom-left, bottom-right, with x at 2i
     * and y at 2i+1. The same buffer is overwritten on each rebuild.
     */
    val mappedPoints: FloatArray
        get() {
            val rect = getCurrentRect()
            val currentVersion = matrixVersion
            if (pointsCacheVersion != currentVersion) {
                setCornerValue(0, rect.left.toFloat(), rect.top.toFloat(), pointsBuffer)
                setCornerValue(1, rect.right.toFloat(), rect.top.toFloat(), pointsBuffer)
                setCornerValue(2, rect.left.toFloat(), rect.bottom.toFloat(), pointsBuffer)
                setCornerValue(3, rect.right.toFloat(), rect.bottom.toFloat(), pointsBuffer)

                matrix.mapPoints(pointsBuffer)
                pointsCacheVersion = currentVersion
            }
            return pointsBuffer
        }


    override fun getMappedWidth() = getMappedRect2().width().toInt()

    val unmappedWidth get() = getCurrentRect().width


    val unmappedHeight get() = getCurrentRect().height

    /**
     * mapRect yields the axis-aligned bounds of the transformed rect. Under rotation, the mapped
     * width and height can exceed the unmapped ones.
     */
    fun getMappedRect2(): RectF {
        val rect = getCurrentRect()
        val currentVersion = matrixVersion
        if (rectCacheVersion != currentVersion) {
            matrix.mapRect(mappedRect2, toRectF(rect))
            rectCacheVersion = currentVersion
        }
        return mappedRect2
    }

    /**
     * The current time becomes the key, so the next getCurrentRect recomputes unless keySupplier
     * returns that same string.
     */
    fun refreshKey() {
        cacheKey = System.currentTimeMillis().toString()
    }

    fun setRectSupplier(supplier: () -> IntRect) {
        this.rectSupplier = supplier
    }

    companion object {
        fun fullRect(d: TransformableRect) = IntRect(0, 0, d.width, d.height)
    }

    fun toRectF(rect: IntRect) = RectF(
        rect.left.toFloat(),
        rect.top.toFloat(),
        rect.right.toFloat(),
        rect.bottom.toFloat(),
    )

    object NullRectSupplier : () -> String? {
        override fun invoke(): String? = null
    }
}

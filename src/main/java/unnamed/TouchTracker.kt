/*
 * Turns touch coordinates into image space with matrices and keeps a per-gesture offset plus the
 * current tag. On the first update after construction or `resetFirstTouch`, `setInitialRect` maps
 * the current and start points through `imageMatrix` and stores their difference as the offset,
 * then records a tag. Later updates map the point through `imageMatrix`, add the offset and apply
 * `sensorInverse`. `setCurrentTag` can also load an offset from a saved tag, and it notifies the
 * listener only when `ovalKey` changes.
 */
package unnamed

import android.graphics.Matrix
import android.graphics.PointF
import androidx.annotation.Size

/**
 * 触摸点位置状态与偏移量统一管理
 */
class TouchTracker {
    // 两个点经矩阵映射用的缓存
    private val quadBuffer by lazy { FloatArray(4) }
    // 坐标转换的临时缓冲(float2)
    private val pairBuffer by lazy { FloatArray(2) }

    // 初始触摸坐标偏移值
    private val offset = PointF()
    // 是否为第一次触摸标记
    private var firstTouch = true

    // 要响应的指图标签
    private var currentTag: PositionData? = null

    // 对外暴露当前指图标签
    fun getCurrentTag(): PositionData? {
        return currentTag
    }

    // 标签改变监听器
    private var onTagChanged: ((String?) -> Unit)? = null

    // 设置要响应的指图标签
    fun setCurrentTag(tag: PositionData?) {
        // The old key is read before `currentTag` is replaced, so change detection compares old
        // against new.
        val key = currentTag?.ovalKey
        currentTag = tag
        if (tag != null) {
            // A supplied tag provides the offset and clears `firstTouch`, so the next update skips
            // `setInitialRect`.
            offset.set(tag.offsetX, tag.offsetY)
            firstTouch = false
        }
        // Same key to same key, or null to null, stays silent. "a" to null notifies with null.
        if (key != tag?.ovalKey) {
            onTagChanged?.invoke(tag?.ovalKey)
        }
    }

    // 读取标签改变监听器
    fun getOnTagChanged(): ((String?) -> Unit)? {
        return onTagChanged
    }

    // 设置标签改变监听器
    fun setOnTagChanged(listener: ((String?) -> Unit)?) {
        onTagChanged = listener
    }


    /**
     * 触摸状态更新
     * @param x 当前触摸点x
     * @param y 当前触摸点y
     * @param initialX 触摸开始点x
     * @param initialY 触摸开始点y
     * @param sensorInverse 叠加偏移后用于映射的矩阵
     * @param imageMatrix 触摸点首先映射所用的矩阵
     * @param tag 首次触摸时创建的标签
     * @return 更新触摸状态的结果[x, y]
     */
    @Size(2)
    fun onTouchUpdate(
        x: Float,
        y: Float,
        initialX: Float,
        initialY: Float,
        sensorInverse: Matrix,
        imageMatrix: Matrix,
        tag: String?
    ): FloatArray {
        if (firstTouch) {
            setInitialRect(x, y, initialX, initialY, imageMatrix)
            // 首次触摸的偏移量更新
            pairBuffer[0] = x - initialX
            pairBuffer[1] = y - initialY
            // Wraps the offset that `setInitialRect` just computed.
            setCurrentTag(PositionData(offset.x, offset.y, tag))
            firstTouch = false
        } else {
            updateTouchDelta(x, y, sensorInverse, imageMatrix)
            // 后续触摸的偏移量更新
            pairBuffer[0] = x - pairBuffer[0]
            pairBuffer[1] = y - pairBuffer[1]
        }

        // The same array instance is returned on every call, so callers must copy it before the
        // next call.
        return pairBuffer
    }

    /**
    * 对齐当前触摸点
    */
    fun updateTouchDelta(
            x: Float,
            y: Float,
            sensorInverse: Matrix,
            imageMatrix: Matrix
        ): FloatArray {
            // 应用图像矩阵
            pairBuffer[0] = x
            pairBuffer[1] = y
            // `mapPoints` overwrites the buffer in place.
            imageMatrix.mapPoints(pairBuffer)
            // 应用偏移量
            pairBuffer[0] += offset.x
            pairBuffer[1] += offset.y
            // 应用变换矩阵
            sensorInverse.mapPoints(pairBuffer)

            return pairBuffer
        }

    /**
    * 重置首次触摸标志
    */
    fun resetFirstTouch() {
        // The next `onTouchUpdate` recomputes the offset from its start point.
        firstTouch = true
    }

    private fun setInitialRect(
        x: Float,
        y: Float,
        initialX: Float,
        initialY: Float,
        matrix: Matrix,
    ) {
        // 将两个点经矩阵映射，取其差作为偏移
        quadBuffer[0] = x
        quadBuffer[1] = y
        quadBuffer[2] = initialX
        quadBuffer[3] = initialY
        // One call maps both points. With an identity matrix, x = 110 and initialX = 100 give
        // `offset.x` = -10.
        matrix.mapPoints(quadBuffer)
        offset.set(
            quadBuffer[2] - quadBuffer[0],
            quadBuffer[3] - quadBuffer[1]
        )
    }
}

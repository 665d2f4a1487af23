/*
 * Mirrors a rectangle around a shifted pivot, moves it by an offset and keeps only the part still
 * inside the source; results are cached until an input changes.
 */
package unnamed

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF

class ImageFlipper {
    private val matrix = Matrix()
    private val clipRect = RectF()
    private val lastSource = RectF()
    private val lastPivot = PointF()
    private val lastOffset = PointF()
    private var flipMode = 0

    // 按模式镜像（1 水平、2 垂直、3 双向）后裁剪到原区域，参数未变时复用上次结果
    fun flipAndClip(source: RectF, pivot: PointF, offset: PointF, mode: Int): RectF {
        // Equal inputs skip all work and return the same clipRect instance, so callers share that
        // object.
        if (lastSource != source || lastPivot != pivot || lastOffset != offset || flipMode != mode) {
            lastSource.set(source); lastPivot.set(pivot); lastOffset.set(offset)
            flipMode = mode
            matrix.reset()
            Matrix().apply {
                when (mode) {
                    // The pivot is shifted back by the offset before the translate. For example,
                    // mode 1 with source x 60..100, pivot.x 100 and offset.x 20 mirrors about 80
                    // (still 60..100), then moves to 80..120 and clips to 80..100.
                    1 -> postScale(-1f, 1f, pivot.x - offset.x, pivot.y - offset.y)
                    2 -> postScale(1f, -1f, pivot.x - offset.x, pivot.y - offset.y)
                    3 -> postScale(-1f, -1f, pivot.x - offset.x, pivot.y - offset.y)
                }
                postTranslate(offset.x, offset.y)
                mapRect(clipRect, source)
                with(clipRect) { intersect(source) }
            }
        }
        return clipRect
    }
}

/*
 * Draws dashed rectangle outlines over a map view for the shapes in the current ItemQueue and lets
 * taps cycle through overlapping shapes. setShapeSet installs a queue and clearShapes removes it;
 * with no queue, drawing and selection return early and both touch methods report false. Touches
 * pass through handleTouch to a tap detector, whose single-tap callback leads to selectShapeAt.
 * That method adds the hit shape to the queue as its newest item and animates to its rect.
 * drawShapes then paints shapes matching the newest item's poseIndex in the theme colour and the
 * rest in white.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.toArgb
import kotlinx.coroutines.CoroutineScope

class ShapeOverlay(
    context: Context,
    private val mapView: OrgDrawProxyView,
    scope: CoroutineScope
) 
{
    /**
     * Null until setShapeSet is called; this class reads the queue and appends hit shapes to it
     * via addItem.
     */
    private var selection: ItemQueue? = null

    /**
     * Held as a Lazy instead of a delegate so that cancelGesture can check isInitialized without
     * creating the animator just to cancel it.
     */
    private val gesture: Lazy<RectAnimator> = lazy { createGesture(scope) }
    /**
     * Built on first touch and handed this overlay, so single taps lead back to selectShapeAt.
     */
    private val tapDetector: TapDetector by lazy { createTapDetector(context, this) }
    private val selectedColor = TelsaTecColors.primaryColor.toArgb()
    private val defaultColor: Int = Color.WHITE
    private val strokeWidth = DensityUtils.dpToPx(2f)
    private val rectBuffer = RectF()
    /**
     * Built lazily and only after strokeWidth exists, as a round-joined dashed stroke of 10 px
     * dashes and 10 px gaps.
     */
    private val paint: Paint by lazy { createStrokePaint(this) }

    companion object {
        private fun createGesture(scope: CoroutineScope): RectAnimator {
            return RectAnimator(scope)
        }

        private fun createTapDetector(context: Context, overlay: ShapeOverlay): TapDetector {
            return TapDetector(context, SingleTapFunction(overlay))
        }

        private fun createStrokePaint(overlay: ShapeOverlay): Paint {
            val p = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
            p.style = Paint.Style.STROKE
            p.strokeJoin = Paint.Join.ROUND
            p.strokeCap = Paint.Cap.ROUND
            p.strokeWidth = overlay.strokeWidth.toFloat()
            p.pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 0f)
            return p
        }

        /**
         * Entry point for SingleTapFunction; the companion can reach the private selectShapeAt,
         * which an outside class cannot.
         */
        fun onSingleTap(overlay: ShapeOverlay, x: Float, y: Float) {
            overlay.selectShapeAt(x, y)
        }
    }

    /**
     * Draws every shape through drawMatrix, marking a shape selected when its poseIndex equals the
     * newest item's, so every shape sharing that index is highlighted.
     */
    fun drawShapes(canvas: Canvas, drawMatrix: Matrix) {
        val items = selection ?: return
        // 映射半径不大于 0 时直接返回
        if (drawMatrix.mapRadius(1f) <= 0f) return
        val latest = items.getLatestItem()
        val shapes = items.getItems()
        val count = shapes.size
        var i = 0
        while (i < count) {
            val shape = shapes[i]
            val isSelected = (latest != null) && (latest.poseIndex == shape.poseIndex)
            // paint.color 根据是否为 latest 决定
            paint.color = if (isSelected) selectedColor else defaultColor
            drawShapeRect(canvas, shape.rectRef, drawMatrix, paint)
            i++
        }
    }

    private fun drawShapeRect(canvas: Canvas, rect: Rect, drawMatrix: Matrix, paint: Paint) {
        drawRoundRect(canvas, rect, drawMatrix, paint)
    }

    /**
     * With both corner radii at 0 the corners stay square; the content-space rect is mapped into
     * view space first.
     */
    private fun drawRoundRect(canvas: Canvas, rect: Rect, drawMatrix: Matrix, paint: Paint) {
        // 复用 rectBuffer，避免循环中 new RectF
        rectBuffer.set(rect.left, rect.top, rect.right, rect.bottom)
        drawMatrix.mapRect(rectBuffer)
        canvas.drawRoundRect(rectBuffer, 0f, 0f, paint)
    }

    /**
     * Claims the gesture at ACTION_DOWN whenever a queue is set, and for later events only while
     * the tap detector reports it is tracking.
     */
    fun isTouchHandled(event: MotionEvent): Boolean {
        val action = event.actionMasked
        val items = selection
        return when (action) {
            MotionEvent.ACTION_DOWN -> items != null
            else -> items != null && tapDetector.isTracking()
        }
    }

    private fun selectShapeAt(x: Float, y: Float) {
        val items = selection ?: return
        val shapeList = items.getItems()
        val shapeCount = shapeList.size
        if (shapeCount == 0) return

        // 将触点坐标逆变换到内容坐标系
        val mapped = FloatArray(2)
        mapped[0] = x
        mapped[1] = y
        val inversed = Matrix()
        mapView.getDrawMatrix().invert(inversed)
        inversed.mapPoints(mapped)
        val offset = Offset(mapped[0], mapped[1])

        // latest 用于后续判断
        val latest = items.getLatestItem()

        // 从当前选中项的下一个开始轮询查找
        val startIndex = shapeList.indexOfFirst { shape ->
            if (latest == null) return@indexOfFirst false
            shape.poseIndex == latest!!.poseIndex
        }
        // With shapes A, B, C and B newest, startIndex 1 gives startPos 2, so the order is C, A,
        // B; a tap inside both A and C picks C, and the next tap starts again at A.
        val startPos = if (startIndex >= 0) (startIndex + 1) % shapeCount else 0
        for (i in 0 until shapeCount) {
            val idx = (startPos + i) % shapeCount
            val shape = shapeList[idx]
            // 命中检测
            if (shape.rectRef.contains(offset)) {
                // 避免重复添加相同 poseIndex
                if (latest == null || latest.poseIndex != shape.poseIndex) {
                    items.addItem(shape)
                }
                // Runs even when the hit shape was already newest; the first hit creates the
                // animator through the lazy.
                gesture.value.animateRect(shape.rectRef, mapView)
                mapView.invalidate()
                return
            }
        }
    }

    /**
     * Events the tap detector does not consume, other than UP or CANCEL, go to the renderer as a
     * copy relabelled ACTION_DOWN; the copy is recycled in finally even if the renderer throws.
     */
    fun handleTouch(event: MotionEvent): Boolean {
        if (selection == null) return false
        val handled = tapDetector.onTouchEvent(event)
        if (!handled) {
            val action = event.actionMasked
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                return handled
            }
            var motion: MotionEvent? = null
            try {
                // A copy is obtained so that changing its action leaves the caller's event
                // untouched.
                motion = MotionEvent.obtain(event)
                motion.action = MotionEvent.ACTION_DOWN
                mapView.renderer.onTouchEvent(motion)
            } finally {
                motion?.recycle()
            }
        }
        return handled
    }

    /**
     * Replaces any earlier queue without cancelling a running animation, unlike clearShapes.
     */
    fun setShapeSet(shapeSet: ItemQueue) {
        selection = shapeSet
        mapView.invalidate()
    }

    fun clearShapes() {
        // Stops any running rect animation before the queue is dropped and the view is redrawn
        // without outlines.
        cancelGesture()
        selection = null
        mapView.invalidate()
    }

    fun cancelGesture() {
        // 仅在 gesture 已经初始化时 cancel
        if (gesture.isInitialized()) {
            gesture.value.cancelAnimation()
        }
    }
}

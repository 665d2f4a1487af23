/*
 * Provides the base for a draggable handle pinned to one corner of the host's current rectangle;
 * subclasses pick the corner and draw the handle. Drawing and hit-testing both read bounds, which
 * updateBoundsFromAnchor recenters on that corner. handlePointerInput claims one pointer and calls
 * onDragStart, onPress, then onMove or onRelease, and finally onDragEnd. invalidate redraws the
 * host and notifies the optional listener.
 */
package unnamed

import android.graphics.PointF
import android.graphics.RectF
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.unit.IntSize

abstract class PointerDragHandle(
    size: IntSize,
    val canvasHost: ChartRenderer,
) {

    private var invalidateListener: (() -> Unit)? = null
    val size: IntSize = size
    /**
     * Starts at the origin with the handle's size; afterwards only its center moves, through
     * centerAt.
     */
    val bounds = RectF(0f, 0f, size.width.toFloat(), size.height.toFloat())
    /**
     * Reused for every anchor computation; getPosition returns this same instance, so callers see
     * later updates.
     */
    private val position = PointF()

    private val tempBounds = RectF()
    val layoutInfo: TransformableRect = canvasHost.renderContext
    var scale: Float = 4f
    /**
     * Holds the pointer that started the current drag; it is -1 until the first accepted press.
     */
    private var pointerId: PointerId = PointerId(-1)

    // 0 = top-left, 1 = top-right, 2 = bottom-left, 3 = bottom-right
    abstract val anchorCorner: Int

    /**
     * Keeps the width and height and moves the center. All four arguments are computed before set
     * runs, so they use the old size. For example, a 10x6 rect centered at (20,30) becomes
     * 15,27,25,33.
     */
    fun RectF.centerAt(x: Float, y: Float) {
        set(
            x - width() / 2f,
            y - height() / 2f,
            x + width() / 2f,
            y + height() / 2f
        )
    }

    // The host maps a packed screen point into the content's coordinates.
    fun convertPoint(offset: Offset): Offset {
        val packed = canvasHost.mapTimestamp(offset.packedValue)
        // Splits the packed result: the high 32 bits are the float bits of x, and the low 32 bits
        // those of y.
        return Offset(Float.fromBits((packed shr 32).toInt()), Float.fromBits((packed and 0xffffffffL).toInt()))
    }
    abstract fun onPress(change: PointerInputChange)
    abstract fun onMove(change: PointerInputChange)
    abstract fun onRelease(change: PointerInputChange)
    fun DrawScope.onDraw() {
        val pos = position
        computeAnchorPoint(pos)
        updateBoundsFromAnchor()
        // Copies bounds so that recentering on the anchor point for drawing leaves bounds itself
        // untouched.
        tempBounds.set(bounds)
        tempBounds.centerAt(pos.x, pos.y)
        drawHandle(this, tempBounds)
    }

    abstract fun drawHandle(scope: DrawScope, bounds: RectF)

    fun hitTest(point: Offset): Boolean {
        val canvasPoint = convertPoint(point)
        // Enlarges the hit area around the center of bounds. With 10x10 bounds, mapValue(1f) of
        // 0.5 and scale 4, the factor is 2 and the accepted area is 20x20.
        val scale = canvasHost.mapValue(1f) * this.scale

        val left = bounds.centerX() - bounds.width() / 2f * scale
        val top = bounds.centerY() - bounds.height() / 2f * scale
        val right = bounds.centerX() + bounds.width() / 2f * scale
        val bottom = bounds.centerY() + bounds.height() / 2f * scale

        return canvasPoint.x in left..right &&
                canvasPoint.y in top..bottom
    }

    fun setInvalidateListener(listener: () -> Unit) {
        invalidateListener = listener
    }


    fun updateBoundsFromAnchor() {
        val rect = canvasHost.renderContext.getCurrentRect()
        // Any value outside 0..3 leaves bounds where it was.
        when (anchorCorner) {
            0 -> bounds.centerAt(rect.left.toFloat(), rect.top.toFloat()) // LT
            1 -> bounds.centerAt(rect.right.toFloat(), rect.top.toFloat()) // RT
            2 -> bounds.centerAt(rect.left.toFloat(), rect.bottom.toFloat()) // LB
            3 -> bounds.centerAt(rect.right.toFloat(), rect.bottom.toFloat()) // RB
        }
    }

    open fun onDragEnd() = Unit

    open fun onDragStart() = Unit

    /**
     * A drag starts only for a single pressed pointer inside the hit area. The press is consumed
     * so nothing else reacts to it.
     */
    // An extension: AwaitPointerEventScope restricts suspension to calls on its own receiver.
    suspend fun AwaitPointerEventScope.handlePointerInput() {
        val scope = this
        val ev = currentEvent
        if (ev.changes.size != 1) return
        val down = ev.changes[0]
        if (!down.pressed) return
        if (!hitTest(down.position)) return
        down.consume()
        pointerId = down.id
        onDragStart()
        onPress(down)

        var event = awaitPointerEvent()
        while (true) {
            // Other pointers are ignored. If the tracked pointer is missing from an event, the
            // drag ends without onRelease.
            val win = event.changes.find { it.id == pointerId }
            if (win != null) {
                if (win.changedToUp()) {
                    onRelease(win)
                } else {
                    onMove(win)
                    win.consume()
                    // Keeps listening only while noPointersPressed(scope) is false; otherwise this
                    // move ends the drag.
                    if (!noPointersPressed(scope)) {
                        event = awaitPointerEvent()
                        continue
                    }
                }
            }
            onDragEnd()
            return
        }
    }

    fun invalidate() {
        canvasHost.invalidate()
        invalidateListener?.invoke()
    }

    open fun getPosition(): PointF = position.also { computeAnchorPoint(it) }

    open fun computeAnchorPoint(out: PointF) {
        canvasHost.renderContext.fillPoint(anchorCorner, out)
    }
}

package unnamed

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import androidx.annotation.FloatRange
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas

abstract class GaugeElement(val type: Int) {

    var value: Float = 0.0f
        private set

    @FloatRange(from = 0.0, to = 100.0)
    var progress: Float = 0f
        private set

    var range: ClosedFloatingPointRange<Float> = 0f..100f

    open var alpha: Float = 0f

    open val defaultColor: Color = Color.White

    var offset: Offset = Offset.Zero
        private set


    /**
     * Cached bound box of the element.
     */
    val bounds = RectF()

    protected var dragStart = Offset.Zero
    protected var dragOrigin = Offset.Zero

    protected abstract fun onValueChanged(old: Float, new: Float)
    protected abstract fun onProgressChanged(old: Float, new: Float)
    protected abstract fun onOffsetChanged(old: Offset, new: Offset)

    /**
     * Called for drawing the selection highlight of the element.
     */
    abstract fun drawOutline(
        scope: DrawScope,
        highlightColor: Brush,
        selectionStroke: Stroke,
        hoverStroke: Stroke
    )

    /**
     * Called for drawing the element itself.
     */
    abstract fun drawContent(scope: DrawScope)

    open fun drawMasked(
        scope: DrawScope,
        src: Bitmap,
        dst: Bitmap,
        bitmapMatrix: Matrix,
        bitmapPaint: Paint,
        porterDuffXfermode: PorterDuffXfermode
    ) {
        scope.drawContext.canvas.nativeCanvas.also { canvas ->
            // First draw the destination
            canvas.drawBitmap(dst, bitmapMatrix, bitmapPaint)

            // Switch to a new layer
            val layerId = canvas.saveLayer(
                getBoundsIfHit(scope.size),
                bitmapPaint
            )

            // Draw the element
            drawContent(scope)
            // Multiply it with the source bitmap (effectively masking the element)
            bitmapPaint.xfermode = porterDuffXfermode
            canvas.drawBitmap(src, bitmapMatrix, bitmapPaint)
            // Remove the Xfermode
            bitmapPaint.xfermode = null

            // Draw the layer onto the destination
            canvas.restoreToCount(layerId)
        }
    }

    /**
     * Called to check if the element intersects the given area, filling [outlineBounds] on a hit.
     */
    open fun intersects(size: Size, outlineBounds: RectF): Boolean = false

    /**
     * Wrapper for [intersects] that returns the bounding-box of the element if it has been hit.
     */
    fun getBoundsIfHit(size: Size): RectF? {
        // This returns the shared bounds instance, which each call overwrites.
        return if (intersects(size, bounds)) bounds else null
    }


    open fun isSelected(): Boolean = false

    /**
     * Drawing color, [defaultColor] with [alpha] applied, or transparent when [alpha] is not positive.
     */
    open val color: Color
        get() = if (alpha <= 0f) Color.Transparent else defaultColor.copy(alpha = alpha)

    open fun getScaledValue(): Float = LerpMath.INSTANCE.lerpProgress(0f, 100f, progress, 1f, 0.05f) * value

    /**
     * Remembers the drag start position and the current offset for [dragBy].
     */
    open fun startDrag(x: Float, y: Float): Boolean {
        dragStart = Offset(x, y)
        dragOrigin = offset
        return true
    }

    /**
     * Called to allow the element to track an internal drag offset.
     */
    open fun dragBy(offsetX: Float, offsetY: Float): Boolean {

        // The offset is the drag origin plus the total pointer movement since startDrag, not a
        // per-event delta. For example, start (10,10), origin (50,0) and pointer (15,30) give
        // offset (55,20). It relies on startDrag having run first.
        val dx = offsetX - dragStart.x
        val dy = offsetY - dragStart.y

        val newX = dragOrigin.x + dx
        val newY = dragOrigin.y + dy

        setOffset(Offset(newX, newY))

        return true
    }

    /**
     * Called to allow the element to track an internal scaling factor.
     */
    open fun scaleBy(scale: Float, offsetX: Float, offsetY: Float): Boolean {
        // A scale of 1 changes nothing, and a non-positive scale would flip or zero the value.
        if (scale == 1f || scale <= 0f) {
            return false
        }

        // The product is clamped by setValue. For example, 40 × 1.5 gives 60 within 0..100.
        setValue(this.value * scale)
        return true
    }

    /**
     * Used for allowing certain elements to lock their transformation.
     *
     * Defaults to true
     * @return true if allowed
     */
    open fun allowDrag(x: Float, y: Float): Boolean = true

    fun setOffset(newOffset: Offset): Boolean {
        if (offset == newOffset) {
            return false
        }
        val old = offset
        offset = newOffset
        onOffsetChanged(old, newOffset)
        return true
    }

    fun setProgress(newProgress: Float): Boolean {
        val old = progress
        if (old == newProgress) {
            return false
        }
        progress = newProgress
        onProgressChanged(old, newProgress)
        return true
    }

    open fun translate(x: Float, y: Float): Boolean {
        if (x == 0f && y == 0f) {
            return false
        }
        // This moves relative to the current offset, unlike dragBy, which works from the drag
        // origin.
        setOffset(Offset(offset.x + x, offset.y + y))
        return true
    }

    open fun onTransform(angle: Float, zoom: Float, dragAmount: Float): Boolean = false

    open fun onPointerUp(pointerId: Int): Boolean = false
    open fun onPointerDown(pointerId: Int): Boolean = false

    fun setValue(newValue: Float): Boolean {
        // coerceIn throws on an empty range. onValueChanged fires only when the clamped value
        // differs.
        val new = newValue.coerceIn(range)
        val old = value
        if (old == new) {
            return false
        }
        value = new
        onValueChanged(old, new)
        return true
    }

    fun updateRange(newRange: ClosedFloatingPointRange<Float>): Boolean {
        if (range == newRange) {
            return false
        }
        range = newRange
        // A value outside the new range is clamped, which reports the change through
        // onValueChanged.
        if (!newRange.contains(value)) {
            setValue(value.coerceIn(range))
        }
        return true
    }

}

package com.ralbenex.newphotofix.controller.adjust.mask

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.util.Log
import android.view.MotionEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import unnamed.CircleShape
import unnamed.FloatRange2
import unnamed.MaskController
import unnamed.Range2D
import unnamed.RenderSurface
import kotlin.math.hypot

/**
 * Circle mask, mode 1 (the Kotlin form of the compiled-Java CircleMask.java, which stays out of
 * the build). A drag on the control handle resizes it, a pinch scales it and a drag inside moves
 * it; a tap outside hides it and a tap on the hidden mask shows it. The alpha runs from [alpha]
 * at the centre to [edgeAlpha] at the rim.
 */
class CircleMask(state: MaskConstantState) : ShapeMask(state), ShapeTouchHandler.Listener {

    private val mode = 1

    val controller = MaskController(config)

    private var alphaValue = 255

    var edgeAlpha = 0

    private var insideCircle = false
    private var insideHandle = false

    private var gradient: RadialGradient? = null
    private var gradientKey: RadialGradientKey? = null

    /** Lazy because the dash lengths need the density from the shared state. */
    private val paint by lazy { createDashPaint() }

    /** Center limits for dragging, filled by updateBounds before each transform. */
    private val bounds = Range2D()

    /** Radius captured when a touch begins. onDrag measures the finger distance against it. */
    private var baseRadius = 0f

    /** Radius limits, filled by updateRadius before a drag or transform. */
    private val radiusAnimator = FloatRange2(0f, 0f)

    private val touchHandler by lazy { ShapeTouchHandler(context, this) }

    override fun getMode(): Int = mode

    override fun onPrepare() {
        super.onPrepare()
    }

    override fun onUpdate() {
        super.onUpdate()
        controller.setDirty(true)
    }

    /** Centers the base circle on the canvas with a quarter of the shorter side as radius. */
    override fun prepareDraw() {
        val baseShape = controller.getBaseShape()
        if (isEmptySize(size)) {
            baseShape.center = Offset.Zero
            baseShape.radius = 0f
            baseShape.ctlPoint = Offset.Zero
        } else {
            // Example: a 1080x1920 canvas gives radius 270, center (540, 960) and control point
            // (810, 960).
            val width = (size shr 32).toInt()
            val height = size.toInt()
            baseShape.radius = minOf(width, height) / 4f
            baseShape.center = Offset(width / 2f, height / 2f)
            // The control point starts on the rim, directly right of the center.
            baseShape.ctlPoint = Offset(baseShape.center.x + baseShape.radius, baseShape.center.y)
        }
        controller.syncShape()
    }

    override val state2: Data
        get() = Data(getMode(), alpha, controller.getPoints())

    override fun setState(state: Data) {
        // State saved by another mask mode is logged and dropped rather than applied to this circle.
        if (state.layer != getMode()) {
            Log.w("CircleMask", "restoreData: mode mismatch, expected ${getMode()}, but got ${state.layer}, ignore restore")
        } else {
            controller.setPoints(state.points)
            setAlpha(state.alpha)
            invalidate()
        }
    }

    override fun draw(canvas: Canvas) {
        drawShape(canvas)
    }

    override fun drawFilterBase(c: RenderSurface) {
        val baseShape = controller.getBaseShape()
        c.setCircle(baseShape.center.x, baseShape.center.y, baseShape.radius)
    }

    override val alpha: Int
        get() = alphaValue

    override fun setAlpha(alpha: Int) {
        // An unchanged alpha returns early so no redraw is requested.
        if (alpha == alphaValue) return
        alphaValue = alpha
        invalidate()
    }

    override fun drawFilterOverlay(c: RenderSurface) {
        c.setAlphas(alphaValue.mapAlpha2Ratio(), edgeAlpha.mapAlpha2Ratio())
    }

    override fun onRenderSkippedHook() {
        // A skipped render leaves the controller dirty so the next render recomputes.
        controller.setDirty(true)
    }

    override fun showAndRender() {
        // The controller is marked dirty before the superclass renders.
        controller.setDirty(true)
        super.showAndRender()
    }

    fun drawShape(canvas: Canvas) {
        val shape = controller.getShape()
        val baseShape = controller.getBaseShape()
        // draw the filled mask area
        if (isNotRealTimeUpdate) {
            applyPaint(paint)
            baseShape.drawTransformed(canvas, listener, paint)
        }
        if (visible2) {
            // One shared paint is reconfigured for each part, so each apply call has to come right
            // before its own draw.
            paint.applyStrokePaint()
            shape.draw(canvas, paint)
            // The resize handle sits on the control point and the move handle on the center. Both
            // use the touch radius.
            paint.applyFillPaint()
            canvas.drawCircle(shape.ctlPoint.x, shape.ctlPoint.y, touchRadius, paint)
            canvas.drawCircle(shape.center.x, shape.center.y, touchRadius, paint)
        }
    }

    private fun createDashPaint(): Paint {
        // The stroke is 1dp and the dashes are 2dp on, 2dp off.
        return Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = 1.dp.toPx()
            pathEffect = DashPathEffect(floatArrayOf(2.dp.toPx(), 2.dp.toPx()), 0f)
        }
    }

    fun applyPaint(paint: Paint) {
        paint.style = Paint.Style.FILL
        // Equal alphas need no gradient. The shader is cleared because the paint is shared and may
        // still hold one.
        if (alphaValue == edgeAlpha) {
            paint.color = Color.argb(alphaValue, 255, 0, 0)
            paint.shader = null
            return
        }
        // Opaque white, so the paint's own alpha does not reduce the gradient.
        paint.color = Color.WHITE
        paint.shader = getGradient()
    }

    /** Cached radial gradient, rebuilt only when radius or alphas change. */
    fun getGradient(): RadialGradient? {
        val key = gradientKey
        val baseShape = controller.getBaseShape()
        if (key != null && key.matches(baseShape, alphaValue, edgeAlpha)) return gradient
        // No gradient is built for a zero radius, when both alphas are 0, or when they are equal.
        val result = if (baseShape.radius > 0f && (alphaValue > 0 || edgeAlpha > 0) && alphaValue != edgeAlpha) {
            RadialGradient(
                0f, 0f, baseShape.radius,
                Color.argb(alphaValue, 255, 0, 0),
                Color.argb(edgeAlpha, 255, 0, 0),
                Shader.TileMode.CLAMP
            )
        } else {
            null
        }
        // The key is stored even when the gradient is null, so repeated calls return the cached
        // null without rebuilding.
        gradientKey = RadialGradientKey(baseShape.radius, alphaValue, edgeAlpha)
        gradient = result
        return result
    }

    fun isInsideCircle(shape: CircleShape, eventX: Float, eventY: Float): Boolean =
        isPointInCircle(eventX, eventY, shape.center.x, shape.center.y, shape.radius)

    fun isOnHandle(shape: CircleShape, touchX: Float, touchY: Float): Boolean =
        // The hit area is a fixed 20dp radius, independent of the drawn handle size.
        isPointInCircle(touchX, touchY, shape.ctlPoint.x, shape.ctlPoint.y, 20.dp.toPx())

    /** Resize by dragging the control point, keeping the radius within limits. */
    fun onDrag(touchX: Float, touchY: Float) {
        val shape = controller.getShape()
        val distance = hypot(touchX - shape.center.x, touchY - shape.center.y)
        // The finger distance minus the starting radius, kept within radiusAnimator.
        val radius = radiusAnimator.moveWithin(baseRadius, distance - baseRadius)
        // If the radius equals the finger distance, the finger becomes the control point.
        // Otherwise the point goes on the ray from the center toward the finger at that radius.
        val changed = if (radius == distance) {
            shape.setControlPoint(touchX, touchY)
        } else if (distance > 0f) {
            shape.setControlPoint(
                shape.center.x + (touchX - shape.center.x) / distance * radius,
                shape.center.y + (touchY - shape.center.y) / distance * radius
            )
        } else {
            // A finger exactly on the center has no direction, so nothing changes.
            false
        }
        // The controller learns of the change before the redraw and the base refresh.
        if (changed) {
            controller.onShapeChanged()
            invalidate()
            refreshBase()
        }
    }

    override fun onFirstTouch(touchX: Float, touchY: Float, event: MotionEvent) {
        // A tap on a hidden mask shows it. A tap outside a visible circle hides it.
        if (event.isTapEvent()) {
            if (!visible2) {
                visible2 = true
                return
            }
            if (!isInsideCircle(controller.getShape(), touchX, touchY)) {
                visible2 = false
            }
        }
    }

    override fun onBeginTouch(touchX: Float, touchY: Float, event: MotionEvent): Boolean {
        // A hidden mask still returns true so the gesture continues. A zero radius returns false
        // because no drag range can be computed.
        if (!visible2) return true
        baseRadius = controller.getShape().radius
        if (baseRadius <= 0f) return false
        updateRadius()
        return true
    }

    override fun onMove(x: Float, y: Float, event: MotionEvent) {
        onDrag(x, y)
    }

    /** insideCircle is the value stored by the latest shouldHandleEvent. */
    override fun onTouchStart(eventX: Float, eventY: Float) {
        if (!visible2) {
            visible2 = true
            invalidate()
        } else if (!insideCircle) {
            visible2 = false
            invalidate()
        }
    }

    override fun canDragHandle(event: MotionEvent): Boolean = visible2 && insideHandle

    override fun shouldHandleEvent(event: MotionEvent): Boolean {
        // The hit flags are cleared so stale values cannot enable a handle drag or transform
        // while hidden.
        if (!visible2) {
            insideHandle = false
            insideCircle = false
            return true
        }
        // These flags are read later by canDragHandle, canTransform and onTouchStart.
        insideHandle = isOnHandle(controller.getShape(), event.x, event.y)
        insideCircle = isInsideCircle(controller.getShape(), event.x, event.y)
        return true
    }

    override fun onChanging(matrix: Matrix) {}

    override fun onChanged(matrix: Matrix) {
        // A matrix change marks the controller dirty so the shape is recomputed for the new
        // transform.
        controller.setDirty(true)
        invalidate()
    }

    /** Limits the radius between four touch radii and the scaled canvas diagonal. */
    fun updateRadius() {
        val baseShape = controller.getBaseShape()
        val scaledShape = controller.getShape()
        // Both radii must be positive because the scale divides by the base radius.
        if (baseShape.radius <= 0f || scaledShape.radius <= 0f) return
        val diagonal = hypot((size shr 32).toInt().toFloat(), size.toInt().toFloat())
        val maxRadius = diagonal * (scaledShape.radius / baseShape.radius)
        // The minimum is four touch radii but never above the maximum, so the range stays ordered
        // on tiny canvases.
        radiusAnimator.start = (touchRadius * 4f).coerceAtMost(maxRadius)
        radiusAnimator.end = maxRadius
    }

    /** Limits the center so it stays within the scaled canvas area. */
    fun updateBounds() {
        val baseShape = controller.getBaseShape()
        val scaledShape = controller.getShape()
        if (baseShape.radius <= 0f || scaledShape.radius <= 0f) return
        val viewWidth = (size shr 32).toInt().toFloat()
        val viewHeight = size.toInt().toFloat()
        // The canvas edges are measured from the base center and scaled with the circle.
        val offsetLeft = baseShape.center.x
        val offsetRight = viewWidth - baseShape.center.x
        val offsetTop = baseShape.center.y
        val offsetBottom = viewHeight - baseShape.center.y
        val scale = scaledShape.radius / baseShape.radius
        bounds.xStart = scaledShape.center.x - offsetLeft * scale
        bounds.xEnd = scaledShape.center.x + offsetRight * scale
        bounds.yStart = scaledShape.center.y - offsetTop * scale
        bounds.yEnd = scaledShape.center.y + offsetBottom * scale
    }

    /** Pinch scale and drag translation. */
    override fun onTransform(eventTime: Long, dragOffset: Offset, scaleFactor: Float, rotationDegrees: Float) {
        if (!visible2) return
        val shape = controller.getShape()
        var changed = false
        // Scaling changes the radius by r*(s-1), kept within radiusAnimator.
        if (scaleFactor != 1f) {
            val oldRadius = shape.radius
            val radius = radiusAnimator.moveWithin(oldRadius, oldRadius * scaleFactor - oldRadius)
            if (shape.resizeRadius(radius)) changed = true
        }
        if (dragOffset != Offset.Zero) {
            // The new center comes from bounds, which updateBounds filled in canTransform.
            val newCenter = bounds.scaleOffset(shape.center, dragOffset.x, dragOffset.y)
            if (shape.translate(newCenter)) changed = true
        }
        if (changed) {
            controller.onShapeChanged()
            invalidate()
            refreshBase()
        }
    }

    override fun canTransform(event: MotionEvent): Boolean {
        // A transform is allowed when the first touch or any current pointer is inside. The
        // limits are refreshed here so the gesture starts with current ranges.
        val canDrag = visible2 && (insideCircle || isPointerInside(event))
        if (canDrag) {
            updateBounds()
            updateRadius()
        }
        return canDrag
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = touchHandler.onTouchEvent(event)

    /** True if any pointer lies inside the circle. */
    fun isPointerInside(event: MotionEvent): Boolean {
        val shape = controller.getShape()
        return (0 until event.pointerCount).any { isInsideCircle(shape, event.getX(it), event.getY(it)) }
    }

    /** Cache key for the gradient: equal keys mean an equal gradient. */
    data class RadialGradientKey(val radius: Float, val centerAlpha: Int, val edgeAlpha: Int) {
        /** Exact float comparison, so any radius change rebuilds the gradient. */
        fun matches(shape: CircleShape, centerAlpha: Int, edgeAlpha: Int): Boolean =
            radius == shape.radius && this.centerAlpha == centerAlpha && this.edgeAlpha == edgeAlpha
    }
}

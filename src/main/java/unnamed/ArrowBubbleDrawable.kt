/*
 * Draws a speech-bubble shape: a rectangle with optional rounded corners and a triangular arrow on
 * one edge, filled and optionally stroked. Chainable setters store geometry and colours. Geometry
 * setters mark the cached path dirty through invalidateShape, while colour setters only request a
 * redraw. draw calls rebuildPath, which recomputes the lazily created Path only when it is dirty
 * (after a shape setter or a bounds change), then fills and strokes it with paints whose colour
 * passes through the inherited applyAlpha and current colour filter. Padding both shrinks the
 * bubble inside the bounds and is reported through getPadding.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF

import androidx.annotation.ColorInt
import unnamed.ArrowBubbleDrawable.ArrowEdge.Companion.EDGE_BOTTOM
import unnamed.ArrowBubbleDrawable.ArrowEdge.Companion.EDGE_LEFT
import unnamed.ArrowBubbleDrawable.ArrowEdge.Companion.EDGE_RIGHT
import unnamed.ArrowBubbleDrawable.ArrowEdge.Companion.EDGE_TOP
import unnamed.ArrowBubbleDrawable.ArrowPosition.Companion.POSITION_CENTER
import unnamed.ArrowBubbleDrawable.ArrowPosition.Companion.POSITION_END
import unnamed.ArrowBubbleDrawable.ArrowPosition.Companion.POSITION_START

class ArrowBubbleDrawable : AlphaDrawable() {

    var cornerRadius = 0f
        private set
    var arrowWidth = 0f
        private set
    var arrowHeight = 0f
        private set
    /**
     * Added to the arrow tip's position along its edge after arrowPosition picks a base point; the
     * tip itself is not clamped, only the two base corners are.
     */
    var arrowOffset = 0f
        private set
    /**
     * A value of 0 disables the stroke in draw, even when strokeWidth is positive.
     */
    private var strokeColor = 0
    /**
     * When positive, rebuildPath insets the body by half this width, because a stroke is centred
     * on the path and would otherwise spill outside the padded area.
     */
    var strokeWidth: Float = 0f
        private set

    /**
     * Insets applied to the bounds before space is reserved for the arrow; the same rect is copied
     * out by getPadding.
     */
    private val padding = Rect()

    /** Where the bubble body starts inside the bounds, the arrow's start-side inset: the left padding. */
    val arrowStart: Float
        get() = padding.left.toFloat()

    /**
     * Created once and reused; rebuildPath resets it instead of allocating a new Path.
     */
    private val path by lazy(::createPath)

    @ColorInt
    private var fillColor = Color.WHITE

    /**
     * Expected to be one of the ArrowEdge constants. Any other value reserves no arrow space and
     * matches no addArrow call, so a plain rectangle is drawn.
     */
    var arrowEdge = ArrowEdge.EDGE_BOTTOM
        private set
    /**
     * Values outside the ArrowPosition constants fall back to centring in addArrow.
     */
    var arrowPosition = ArrowPosition.POSITION_CENTER
        private set

    /**
     * Starts true so the first draw builds the path. invalidateShape and onBoundsChange set it,
     * and rebuildPath clears it.
     */
    private var pathDirty = true

    /**
     * Built on first use; the fill paint also carries any shadow layer from setShadow.
     */
    private val fillPaint by lazy(::createFillPaint)
    private val strokePaint by lazy(::createStrokePaint)

    /**
     * Returns this for chaining. An unchanged colour is ignored, and a changed one only needs a
     * redraw because the path does not depend on colour.
     */
    fun setFillColor(@ColorInt color: Int) = apply {
        if (fillColor == color) return@apply
        fillColor = color
        invalidateSelf()
    }

    fun setArrowOffset(offset: Float) = apply {
        if (arrowOffset == offset) return@apply
        arrowOffset = offset
        invalidateShape()
    }

    /**
     * Does nothing when all four sides already match, so setting the same padding does not force a
     * path rebuild.
     */
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) = apply {
        if (this.padding.left == left && this.padding.top == top && this.padding.right == right && this.padding.bottom == bottom) {
            return@apply
        }
        this.padding.set(left, top, right, bottom)
        invalidateShape()
    }

    fun setPaddingRect(rect: Rect) = apply {
        // Rect equality compares all four edges, so an equal rect is skipped.
        if (padding == rect) return@apply
        padding.set(rect)
        invalidateShape()
    }

    fun setPaddingBottom(bottom: Int) = apply {
        if (padding.bottom == bottom) return@apply
        padding.bottom = bottom
        invalidateShape()
    }

    fun setPaddingLeft(left: Int) = apply {
        if (padding.left == left) return@apply
        padding.left = left
        invalidateShape()
    }

    fun setPaddingRight(right: Int) = apply {
        if (padding.right == right) return@apply
        padding.right = right
        invalidateShape()
    }

    fun setPaddingTop(top: Int) = apply {
        if (padding.top == top) return@apply
        padding.top = top
        invalidateShape()
    }

    fun setCornerRadius(radius: Float) = apply {
        if (cornerRadius == radius) return@apply
        cornerRadius = radius
        invalidateShape()
    }

    fun setStrokeColor(@ColorInt color: Int) = apply {
        if (strokeColor == color) return@apply
        strokeColor = color
        invalidateSelf()
    }

    /**
     * Triggers a rebuild, not just a redraw, because the width changes the half-stroke inset of
     * the body.
     */
    fun setStrokeWidth(width: Float) = apply {
        if (strokeWidth == width) return@apply
        strokeWidth = width
        invalidateShape()
    }

    fun setArrowEdge(edge: Int) = apply {
        if (arrowEdge == edge) return@apply
        arrowEdge = edge
        invalidateShape()
    }

    fun setArrowWidth(width: Float) = apply {
        if (arrowWidth == width) return@apply
        arrowWidth = width
        invalidateShape()
    }

    fun setArrowHeight(height: Float) = apply {
        if (arrowHeight == height) return@apply
        arrowHeight = height
        invalidateShape()
    }

    fun setArrowPosition(position: Int) = apply {
        if (arrowPosition == position) return@apply
        arrowPosition = position
        invalidateShape()
    }

    /**
     * Traces the outline clockwise in screen coordinates. It starts on the left edge below the
     * top-left corner, then goes top-left arc, top edge, top-right arc, right edge, bottom-right
     * arc, bottom edge right to left, bottom-left arc, and closes up the left edge. The arrow is
     * spliced in right after the arc that begins its edge. Example: bounds 0,0,200,100 with no
     * padding, bottom arrow 20 wide and 10 high, stroke 2 and radius 8 give body 1,1,199,89.
     */
    private fun rebuildPath() {
        if (!pathDirty) return
        pathDirty = false
        // Reset happens before any early return, so a collapsed body leaves an empty path and draw
        // paints nothing.
        path.reset()

        val bubbleRect = RectF(bounds)
        val frameId = DebugLog.state.frameId
        val depth = DebugLog.state.depth
        if (DebugLog.state.enabled) {
            // Log under the captured scope, then put back the scope that was active before.
            val (savedFrameId, savedDepth) = synchronized(DebugLog.state) {
                DebugLog.state.frameId to DebugLog.state.depth
            }
            DebugLog.state.frameId = frameId
            DebugLog.state.depth = depth
            try {
                DebugLog.log("generateBubblePath bounds=$bounds bubbleRect=$bubbleRect")
            } finally {
                synchronized(DebugLog.state) {
                    // Restores the earlier scope only when the state still holds the values set
                    // above, so a scope changed by other code during logging is left in place.
                    if (DebugLog.state.frameId == frameId && DebugLog.state.depth == depth) {
                        DebugLog.state.frameId = savedFrameId
                        DebugLog.state.depth = savedDepth
                    }
                }
            }
        }
        if (padding.left != 0 || padding.top != 0 || padding.right != 0 || padding.bottom != 0) {
            bubbleRect.left += padding.left.toFloat()
            bubbleRect.top += padding.top.toFloat()
            bubbleRect.right -= padding.right.toFloat()
            bubbleRect.bottom -= padding.bottom.toFloat()
        }

        // Reserves room on the arrow edge so the outward tip stays inside the padded bounds. On
        // left and right edges arrowWidth is the arrow's depth and arrowHeight its base; on top
        // and bottom the roles swap.
        when (arrowEdge) {
            EDGE_LEFT -> bubbleRect.left += arrowWidth
            EDGE_TOP -> bubbleRect.top += arrowHeight
            EDGE_RIGHT -> bubbleRect.right -= arrowWidth
            EDGE_BOTTOM -> bubbleRect.bottom -= arrowHeight
        }
        if (strokeWidth > 0) {
            bubbleRect.inset(strokeWidth / 2, strokeWidth / 2)
        }
        // RectF.isEmpty is true when left >= right or top >= bottom, for example when padding plus
        // arrow size exceed the bounds.
        if (bubbleRect.isEmpty) return

        // Clamped to half of both sides so opposite arcs never overlap: radius 30 on a 40x100 body
        // becomes 20.
        val cornerRadius = cornerRadius
            .coerceIn(0f, bubbleRect.width() / 2)
            .coerceIn(0f, bubbleRect.height() / 2)
        if (cornerRadius > 0) {
            path.moveTo(bubbleRect.left, bubbleRect.top + cornerRadius)
            // The arc's bounding oval is a 2r square in the corner. Starting at 180° and sweeping
            // 90° runs from the left point to the top point. With forceMoveTo false the arc joins
            // the current point with a line.
            path.arcTo(
                bubbleRect.left,
                bubbleRect.top,
                bubbleRect.left + cornerRadius * 2,
                bubbleRect.top + cornerRadius * 2,
                180f,
                90f,
                /* forceMoveTo = */ false
            )

            if (arrowEdge == EDGE_TOP) {
                addArrow(path, bubbleRect)
            }
            path.lineTo(bubbleRect.right - cornerRadius, bubbleRect.top)
            path.arcTo(
                bubbleRect.right - cornerRadius * 2,
                bubbleRect.top,
                bubbleRect.right,
                bubbleRect.top + cornerRadius * 2,
                270f,
                90f,
                /* forceMoveTo = */ false
            )
            if (arrowEdge == EDGE_RIGHT) {
                addArrow(path, bubbleRect)
            }
            path.lineTo(bubbleRect.right, bubbleRect.bottom - cornerRadius)
            path.arcTo(
                bubbleRect.right - cornerRadius * 2,
                bubbleRect.bottom - cornerRadius * 2,
                bubbleRect.right,
                bubbleRect.bottom,
                0f,
                90f,
                /* forceMoveTo = */ false
            )
            if (arrowEdge == EDGE_BOTTOM) {
                addArrow(path, bubbleRect)
            }
            path.lineTo(bubbleRect.left + cornerRadius, bubbleRect.bottom)
            path.arcTo(
                bubbleRect.left,
                bubbleRect.bottom - cornerRadius * 2,
                bubbleRect.left + cornerRadius * 2,
                bubbleRect.bottom,
                90f,
                90f,
                /* forceMoveTo = */ false
            )
            if (arrowEdge == EDGE_LEFT) {
                addArrow(path, bubbleRect)
            }
        } else {
            // Square-corner case follows the same clockwise order, so addArrow sees the same
            // travel direction on each edge.
            path.moveTo(bubbleRect.left, bubbleRect.top)
            if (arrowEdge == EDGE_TOP) {
                addArrow(path, bubbleRect)
            }
            path.lineTo(bubbleRect.right, bubbleRect.top)
            if (arrowEdge == EDGE_RIGHT) {
                addArrow(path, bubbleRect)
            }
            path.lineTo(bubbleRect.right, bubbleRect.bottom)
            if (arrowEdge == EDGE_BOTTOM) {
                addArrow(path, bubbleRect)
            }
            path.lineTo(bubbleRect.left, bubbleRect.bottom)
            if (arrowEdge == EDGE_LEFT) {
                addArrow(path, bubbleRect)
            }
        }
        // Closing adds the final segment up the left edge back to the starting point.
        path.close()
    }

    /**
     * Adds three lineTo points (base, tip, base) to the current contour, ordered in the travel
     * direction of the edge. It uses the same clamped radius as rebuildPath and insets the edge by
     * it, so the base stays on the straight part. START puts the tip half a base from that
     * segment's start, END half a base from its end. Example, bottom edge of body 1..199 with r 8:
     * straight part 9..191, centre 100, base 20 gives points (110,89), (100,99), (90,89).
     */
    private fun addArrow(path: Path, rect: RectF) {
        // A zero or negative dimension means no arrow; the edge is drawn as a straight line.
        if (arrowWidth <= 0 || arrowHeight <= 0) return

        val cornerRadius = cornerRadius
            .coerceIn(0f, rect.width() / 2)
            .coerceIn(0f, rect.height() / 2)
        val bubbleRect = RectF(rect)
        when (arrowEdge) {
            EDGE_LEFT -> {
                bubbleRect.inset(0f, cornerRadius)
                val endLeft = when (arrowPosition) {
                    POSITION_START -> bubbleRect.top + arrowHeight / 2
                    POSITION_CENTER -> bubbleRect.centerY()
                    POSITION_END -> bubbleRect.bottom - arrowHeight / 2
                    else -> bubbleRect.centerY()
                } + arrowOffset
                // The left edge is walked bottom to top, so the lower base corner (larger y) comes
                // first.
                val endLeft1 = (endLeft + arrowHeight / 2).coerceIn(bubbleRect.top, bubbleRect.bottom)
                val endLeft2 = (endLeft - arrowHeight / 2).coerceIn(bubbleRect.top, bubbleRect.bottom)
                path.lineTo(bubbleRect.left, endLeft1)
                path.lineTo(bubbleRect.left - arrowWidth, endLeft)
                path.lineTo(bubbleRect.left, endLeft2)
            }

            EDGE_TOP -> {
                bubbleRect.inset(cornerRadius, 0f)
                val endTop = when (arrowPosition) {
                    POSITION_START -> bubbleRect.left + arrowWidth / 2
                    POSITION_CENTER -> bubbleRect.centerX()
                    POSITION_END -> bubbleRect.right - arrowWidth / 2
                    else -> bubbleRect.centerX()
                } + arrowOffset
                // The top edge is walked left to right, so the smaller x comes first.
                val endTop1 = (endTop - arrowWidth / 2).coerceIn(bubbleRect.left, bubbleRect.right)
                val endTop2 = (endTop + arrowWidth / 2).coerceIn(bubbleRect.left, bubbleRect.right)
                path.lineTo(endTop1, bubbleRect.top)
                path.lineTo(endTop, bubbleRect.top - arrowHeight)
                path.lineTo(endTop2, bubbleRect.top)
            }

            EDGE_RIGHT -> {
                bubbleRect.inset(0f, cornerRadius)
                val endRight = when (arrowPosition) {
                    POSITION_START -> bubbleRect.top + arrowHeight / 2
                    POSITION_CENTER -> bubbleRect.centerY()
                    POSITION_END -> bubbleRect.bottom - arrowHeight / 2
                    else -> bubbleRect.centerY()
                } + arrowOffset
                // The right edge is walked top to bottom, so the smaller y comes first.
                val endRight1 = (endRight - arrowHeight / 2).coerceIn(bubbleRect.top, bubbleRect.bottom)
                val endRight2 = (endRight + arrowHeight / 2).coerceIn(bubbleRect.top, bubbleRect.bottom)
                path.lineTo(bubbleRect.right, endRight1)
                path.lineTo(bubbleRect.right + arrowWidth, endRight)
                path.lineTo(bubbleRect.right, endRight2)
            }

            EDGE_BOTTOM -> {
                bubbleRect.inset(cornerRadius, 0f)
                val endBottom = when (arrowPosition) {
                    POSITION_START -> bubbleRect.left + arrowWidth / 2
                    POSITION_CENTER -> bubbleRect.centerX()
                    POSITION_END -> bubbleRect.right - arrowWidth / 2
                    else -> bubbleRect.centerX()
                } + arrowOffset
                // The bottom edge is walked right to left, so the larger x comes first.
                val endBottom1 = (endBottom + arrowWidth / 2).coerceIn(bubbleRect.left, bubbleRect.right)
                val endBottom2 = (endBottom - arrowWidth / 2).coerceIn(bubbleRect.left, bubbleRect.right)
                path.lineTo(endBottom1, bubbleRect.bottom)
                path.lineTo(endBottom, bubbleRect.bottom + arrowHeight)
                path.lineTo(endBottom2, bubbleRect.bottom)
            }
        }
    }

    /**
     * Applies alpha and colour filter on every draw, so alpha or filter changes take effect
     * without rebuilding the path.
     */
    override fun draw(canvas: Canvas) {
        rebuildPath()

        fillPaint.color = applyAlpha(fillColor)
        fillPaint.colorFilter = currentColorFilter

        val frameId = DebugLog.state.frameId
        val depth = DebugLog.state.depth
        if (DebugLog.state.enabled) {
            // Log under the captured scope, then put back the scope that was active before.
            val (savedFrameId, savedDepth) = synchronized(DebugLog.state) {
                DebugLog.state.frameId to DebugLog.state.depth
            }
            DebugLog.state.frameId = frameId
            DebugLog.state.depth = depth
            try {
                DebugLog.log(
                    "draw bounds=$bounds bubblePath=$path",
                    path.isEmpty,
                    fillPaint.color,
                    fillPaint.colorFilter,
                )
            } finally {
                synchronized(DebugLog.state) {
                    if (DebugLog.state.frameId == frameId && DebugLog.state.depth == depth) {
                        DebugLog.state.frameId = savedFrameId
                        DebugLog.state.depth = savedDepth
                    }
                }
            }
        }

        canvas.drawPath(path, fillPaint)
        // The stroke is drawn after the fill so it lies on top of it. Its paint's colour, width
        // and filter are refreshed each time because setters only store values.
        if (strokeWidth > 0 && strokeColor != 0) {
            strokePaint.color = applyAlpha(strokeColor)
            strokePaint.strokeWidth = strokeWidth
            strokePaint.colorFilter = currentColorFilter

            canvas.drawPath(path, strokePaint)
        }
    }

    /**
     * Reports the current bounds, so the intrinsic size is 0 until bounds are assigned.
     */
    override fun getIntrinsicHeight(): Int = bounds.height()

    override fun getIntrinsicWidth(): Int = bounds.width()

    /**
     * Copies the padding into rect and returns true only when at least one side is non-zero.
     */
    override fun getPadding(rect: Rect): Boolean {
        rect.set(padding)
        return padding.left != 0 || padding.top != 0 || padding.right != 0 || padding.bottom != 0
    }

    /**
     * Only the fill paint gets the shadow, so the stroke is drawn without one.
     */
    fun setShadow(radius: Float, dx: Float, dy: Float, @ColorInt color: Int) {
        fillPaint.setShadowLayer(radius, dx, dy, color)
    }

    /**
     * Source-retained annotation used as a namespace for arrowPosition values; setArrowPosition
     * takes a plain Int.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ArrowPosition(
    ) {

        companion object {
            const val POSITION_START = 0
            const val POSITION_CENTER = 1
            const val POSITION_END = 2
        }
    }

    /**
     * Holds the four arrowEdge values matched in rebuildPath and addArrow.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ArrowEdge {

        companion object {

            const val EDGE_LEFT = 0x00000000
            const val EDGE_TOP = 0x00000001
            const val EDGE_RIGHT = 0x00000002
            const val EDGE_BOTTOM = 0x00000003
        }
    }

    /**
     * Marks the path dirty before requesting a redraw, so the next draw rebuilds the shape.
     */
    private fun invalidateShape() {
        pathDirty = true
        invalidateSelf()
    }

    /**
     * Only marks the path dirty; the bubble geometry is derived from the bounds on the next draw.
     */
    override fun onBoundsChange(rect: Rect) {
        super.onBoundsChange(rect)
        pathDirty = true
    }

    companion object {

        private fun createFillPaint(): Paint {
            return Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
                strokeJoin = Paint.Join.ROUND
                strokeCap = Paint.Cap.ROUND
                // Fill style covers the closed outline, including the arrow triangle.
                style = Paint.Style.FILL
            }
        }

        /**
         * Width and colour for this paint are set in draw just before stroking.
         */
        private fun createStrokePaint(): Paint {
            return Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
                strokeJoin = Paint.Join.ROUND
                strokeCap = Paint.Cap.ROUND
                style = Paint.Style.STROKE
            }
        }

        private fun createPath(): Path {
            return Path()
        }
    }
}

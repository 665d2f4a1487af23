/*
 * Draws a horizontal track with nodeCount circles whose radii grow linearly from leftRadius to
 * rightRadius, plus a thumb centred at currentPosition, and lets the user drag the thumb between
 * nodes. layoutNodes runs from onSizeChanged and fills rect and the spacing that every position
 * and index helper reads, so touch handling and drawing depend on it having run. While dragging,
 * snapToNode moves currentNodeNo by one whenever the thumb reaches a neighbouring node. On release
 * AdsorbentRunnable animates the thumb onto a node over ADSORBENT milliseconds and then commits
 * it. Each node change vibrates and is reported to NodeSelectListener.
 */
package com.ralbenex.body.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Vibrator
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.ralbenex.body.R
import unnamed.LogUtils2
import kotlin.math.roundToInt

internal class NodeProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var selectedColor = Color.parseColor("#58A2F9")
    private var unselectedColor = Color.parseColor("#BBBBBB")
    private var lineColor = unselectedColor
    private val paint by lazy { createPaint() }
    private var lineWidth = 3F
    private var nodeCount = 5
    /**
     * When true, layoutNodes recomputes nodeDistance from the view width on every size change.
     */
    private var autoSpacing = true
    private val adsorbentRunnable by lazy { AdsorbentRunnable(this) }
    private val vibrator by lazy { obtainVibrator(context) }

    private var nodeSelectListener: NodeSelectListener? = null
    private var leftRadius = 0f
    private var rightRadius = 0f
    private var currentNodeNo = 0
    private var nodeDistance = 0f
    private var thumbRadius = 0f
    private var thumb: Drawable = ShapeDrawable(OvalShape()).apply { setTint(selectedColor) }
    private var movementThumb: Drawable = thumb


    /**
     * Spans from the first node centre to the last horizontally, and is twice the larger end
     * radius tall.
     */
    private val rect = RectF()
    /**
     * Thumb centre x in view coordinates; it is kept inside rect during touches.
     */
    private var currentPosition = 0f
    private var dragging: Boolean = false


    private fun createPaint(): Paint {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.style = Paint.Style.FILL_AND_STROKE
        return paint
    }


    init {
        attrs?.let { attributeSet: AttributeSet ->
            val array = context.obtainStyledAttributes(attributeSet, R.styleable.NodeProgressView)
            nodeCount = array.getInteger(R.styleable.NodeProgressView_nodesNum, 5)
            leftRadius = array.getDimension(R.styleable.NodeProgressView_nodeLeftRadius, 8F)
            rightRadius = array.getDimension(R.styleable.NodeProgressView_nodeRightRadius, 16F)
            selectedColor = array.getColor(
                R.styleable.NodeProgressView_nodeSelectColor, Color.parseColor("#58A2F9")
            )
            unselectedColor = array.getColor(
                R.styleable.NodeProgressView_nodeUnSelectColor, Color.parseColor("#BBBBBB")
            )

            // The fallback is lineColor's field default, the gray, not the nodeUnSelectColor
            // attribute read just above.
            lineColor = array.getColor(
                R.styleable.NodeProgressView_progressLineColor, lineColor
            )
            lineWidth = array.getDimension(R.styleable.NodeProgressView_progressLineWidth, 3F)

            currentNodeNo = array.getInteger(R.styleable.NodeProgressView_currentNodeNo, 0)

            nodeDistance = array.getDimension(R.styleable.NodeProgressView_nodeDistance, 0F)

            thumbRadius = array.getDimension(
                R.styleable.NodeProgressView_progressThumbRadius,
                leftRadius.coerceAtLeast(rightRadius)
            )

            // With no nodeDistance attribute the distance stays 0, so spacing becomes automatic.
            autoSpacing = nodeDistance <= 0

            thumb = array.getDrawable(R.styleable.NodeProgressView_progressThumb) ?: ShapeDrawable(
                OvalShape()
            ).apply { setTint(selectedColor) }
            movementThumb = array.getDrawable(R.styleable.NodeProgressView_progressMovementThumb)
                ?: thumb
            array.recycle()
        }
    }

    fun getCurrentNodeNo(): Int = currentNodeNo

    /**
     * The index is not range-checked and the listener is not notified. layoutNodes recomputes
     * currentPosition from the node afterwards anyway.
     */
    fun setCurrentNodeNo(no: Int) {
        currentNodeNo = no
        currentPosition = nodeXAt()
        invalidate()
    }

    fun setNodeSelectListener(listener: NodeSelectListener?) {
        nodeSelectListener = listener
    }

    /**
     * Vibration and the callback fire only on a real change, so repeated calls with the same index
     * are silent.
     */
    private fun moveToNode(no: Int) {
        if (no != currentNodeNo) {
            currentNodeNo = no
            vibrate()
            nodeSelectListener?.onNodeChanged(currentNodeNo)
        }
    }

    /**
     * Moves at most one node per call. Example: rect.left 20, nodeDistance 100, node 1 at x 120; a
     * position of 220 or more selects node 2. The index guards keep the off-track x values from
     * nodeXAt(-1) and nodeXAt(nodeCount) from selecting anything.
     */
    private fun snapToNode() {
        val leftNodeX = nodeXAt(currentNodeNo - 1)
        val rightNodeX = nodeXAt(currentNodeNo + 1)
        if (currentPosition <= leftNodeX && currentNodeNo > 0) {
            moveToNode(currentNodeNo - 1)
        } else if (currentPosition >= rightNodeX && currentNodeNo < nodeCount - 1) {
            moveToNode(currentNodeNo + 1)
        }
    }

    /**
     * The listener can veto the drag. Then dragging stays false and onTouchEvent returns false for
     * the down event. Otherwise any running snap animation is cancelled so it cannot move the
     * thumb under the finger.
     */
    fun onTouchDown(x: Float, y: Float): Boolean {
        if (nodeSelectListener?.interceptTouchDown(this) == true) return false

        dragging = true
        adsorbentRunnable.cancel()
        currentPosition = x.coerceIn(rect.left, rect.right)
        moveToNode(nodeIndexAt())
        return true
    }

    fun onTouchMove(x: Float, y: Float) {
        currentPosition = x.coerceIn(rect.left, rect.right)
        snapToNode()
    }



    /**
     * onDragFinished runs before dragging is cleared, so the listener still sees isDragging() as
     * true.
     */
    fun onTouchUp(x: Float, y: Float) {
        currentPosition = x.coerceIn(rect.left, rect.right)
        snapToNode()
        adsorbentRunnable.snapTo()
        nodeSelectListener?.onDragFinished(this)
        dragging = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.strokeWidth = lineWidth
        paint.color = lineColor
        val centerY = rect.centerY()
        canvas.drawLine(rect.left, centerY, rect.right, centerY, paint)
        var radius = leftRadius
        // Example: radii 8 and 16 with 5 nodes give a step of 2, so the radii are 8, 10, 12, 14
        // and 16.
        val step = if (nodeCount > 1) (rightRadius - leftRadius) / (nodeCount - 1f) else 0f
        var x = rect.left
        repeat(nodeCount) {
            // Every node uses unselectedColor; the current selection shows only through the thumb.
            paint.color = unselectedColor
            canvas.drawCircle(x, centerY, radius, paint)
            radius += step
            x += nodeDistance
        }
        drawThumb(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        layoutNodes()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        val x = event.x
        val y = event.y


        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> onTouchDown(x, y)

            MotionEvent.ACTION_MOVE -> onTouchMove(x, y)

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onTouchUp(x, y)
        }

        invalidate()

        // Returning dragging keeps the gesture's events coming while a drag is active; after up or
        // cancel it is false.
        return dragging
    }

    private fun drawThumb(canvas: Canvas) {
        // While dragging, the thumb grows by a fifth: a radius of 16 becomes 19.2 and
        // movementThumb is drawn instead.
        val radius = thumbRadius.let { if (dragging) it * 1.2f else it }
        val left = currentPosition - radius
        val top = rect.centerY() - radius
        val drawable = if (dragging) movementThumb else thumb
        drawable.setBounds(
            left.roundToInt(),
            top.roundToInt(),
            (left + radius * 2).roundToInt(),
            (top + radius * 2).roundToInt()
        )
        drawable.draw(canvas)
    }



    /**
     * Returns the node whose half-spacing window contains x, checking all but the last node, with
     * ties going to the lower index. Example: left 20, distance 100, x 165 falls in node 1's
     * window of 70 to 170, so the result is 1.
     */
    fun nodeIndexAt(x: Float = currentPosition): Int {
        var nodePointX = rect.left
        if (x <= nodePointX) {
            return 0
        }
        val endX = rect.right
        if (x >= endX) {
            return nodeCount - 1
        }
        repeat(nodeCount - 1) {
            if (x >= (nodePointX - nodeDistance / 2f) && x <= (nodeDistance / 2f + nodePointX)) {
                return it
            }
            nodePointX += nodeDistance
        }
        return nodeCount - 1
    }

    /**
     * Not clamped, so indices outside 0 until nodeCount give positions beyond rect.
     */
    fun nodeXAt(no: Int = currentNodeNo): Float = rect.left + no * nodeDistance


    /**
     * With one node or fewer, rect stays as it was and nodeDistance is untouched. Example: width
     * 500, no padding, radii 8 and 16, 5 nodes give a distance of 476 / 4 = 119, and left = 492 /
     * 2 - 476 / 2 = 8. The first node is then at 8 and the last at 484, so both end circles fit
     * inside the view.
     */
    private fun layoutNodes() {
        if (nodeCount <= 1) return
        if (autoSpacing) {
            nodeDistance =
                (width - paddingStart - paddingEnd - leftRadius - rightRadius) / (nodeCount - 1)
        }
        val contentWidth = nodeDistance * (nodeCount - 1)
        val contentHeight = leftRadius.coerceAtLeast(rightRadius) * 2
        val left = (paddingLeft + leftRadius + (width - paddingRight - rightRadius)) / 2 - contentWidth / 2
        val top = (paddingTop + (height - paddingBottom)) / 2f - contentHeight / 2
        rect.set(left, top, left + contentWidth, top + contentHeight)
        currentPosition = nodeXAt()
    }

    fun isDragging(): Boolean = dragging

    /**
     * Buzzes for 10 ms. Any exception is logged and not rethrown.
     */
    fun vibrate() {
        try {
            vibrator?.vibrate(10)
        } catch (e: Exception) {
            LogUtils2.error("test_", e)
        }
    }

    /**
     * Animates the thumb linearly from where it was released to a node, then commits that node
     * through moveToNode.
     */
    class AdsorbentRunnable(val view: NodeProgressView) : Runnable {

        companion object {
            /**
             * Snap animation length in milliseconds.
             */
            const val ADSORBENT = 200L
        }

        private var startX = 0f
        private var targetX = 0f
        private var startTime = 0L
        private var step = 0f
        /**
         * The node chosen in snapTo; it becomes current only when the animation ends.
         */
        private var pendingNodeNo = 0

        /**
         * If the thumb is more than half a spacing from the current node, the neighbour on that
         * side is the target, unless the current node is at that end. Example: node 1 at 120 with
         * distance 100 and release at 65 target node 0 at 20. When released left of the window
         * with the target equal to startX, nothing is posted. Otherwise the animation is posted
         * even for zero distance.
         */
        fun snapTo() {
            startX = view.currentPosition
            var targetX = view.nodeXAt()
            val rangeLeft = targetX - (view.nodeDistance / 2f)
            val rangeRight = view.nodeDistance / 2f + targetX

            if (startX < rangeLeft && view.currentNodeNo > 0) {
                pendingNodeNo = view.currentNodeNo - 1
                targetX = view.nodeXAt(view.currentNodeNo - 1)
            } else if (startX > rangeRight && view.currentNodeNo < view.nodeCount - 1) {
                pendingNodeNo = view.currentNodeNo + 1
                targetX = view.nodeXAt(view.currentNodeNo + 1)
            } else {
                pendingNodeNo = view.currentNodeNo
            }
            this.targetX = targetX

            if (view.currentPosition < rangeLeft) {
                if (targetX != startX) {
                    startTime = System.currentTimeMillis()
                    // Pixels per millisecond. Example: start 150, target 120 gives -0.15, so after
                    // 100 ms the thumb is at 135.
                    step = (this.targetX - this.startX) / ADSORBENT
                    view.post(this)
                }
                return
            }

            startTime = System.currentTimeMillis()
            step = (this.targetX - this.startX) / ADSORBENT
            view.post(this)
        }

        /**
         * Removes a pending frame so a new touch stops the animation.
         */
        fun cancel() {
            view.removeCallbacks(this)
        }

        /**
         * Reposts itself on the view's message queue until ADSORBENT ms have passed, then places
         * the thumb exactly on targetX.
         */
        override fun run() {
            val costTime = System.currentTimeMillis() - startTime
            if (costTime >= ADSORBENT) {
                view.currentPosition = targetX
                view.invalidate()
                view.moveToNode(pendingNodeNo)
                return
            }
            view.currentPosition = startX + step * costTime
            view.invalidate()
            view.post(this)
        }
    }

    /**
     * interceptTouchDown returning true refuses a drag. onNodeChanged fires on every node change,
     * during the drag and at the end of the snap. onDragFinished fires on up or cancel.
     */
    interface NodeSelectListener {
        fun onNodeChanged(no: Int)
        fun interceptTouchDown(view: NodeProgressView): Boolean
        fun onDragFinished(view: NodeProgressView)
    }

    /**
     * Yields null when the service is missing, is not a Vibrator, or the lookup throws.
     */
    private fun obtainVibrator(context: Context): Vibrator? = try {
        (context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)
    } catch (e: Exception) {
        null
    }
}

/*
 * Draws a camera overlay: an optional rule-of-thirds grid, a still image when one is set, the
 * gesture helper's drawings, and a countdown number that grows from nothing to full size once per
 * second. handleTouchEvent ignores input while an image is shown or the countdown runs, and it
 * also ignores a new touch while the function lock is held. Otherwise one finger goes to
 * GestureHelper, where taps become focus requests. A horizontal swipe sets moveMode, which changes
 * the shot type, and two fingers pinch-zoom the camera. The lock is taken on each accepted
 * ACTION_DOWN and released on UP or CANCEL, and replaceImage and clearImage take and release it
 * around an image. ScaleAnimator schedules its frames through this class's Drawable.Callback
 * methods.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.camera.core.Camera
import androidx.camera.core.ExposureState
import com.ralbenex.beautycamera.R
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.render.view.ProxyView
import com.google.common.util.concurrent.ListenableFuture
import kotlin.properties.Delegates
import kotlinx.coroutines.delay

class CameraGridView : AbstractProxyRenderer, Drawable.Callback, GestureHelper.Listener,
    FunctionLockSetter {
    /**
     * Receives tap-to-focus, shot-type changes from swipes, and exposure-compensation requests.
     */
    private val cameraController: BeautyControl
    var gridVisible = false
        set(visible) {
            field = visible
            // Redraws at once so drawContent picks up the new grid state.
            invalidate()
        }

    constructor(cameraController: BeautyControl) {
        this.cameraController = cameraController
    }

    /**
     * When non-null, onDraw paints it, and drawContent and handleTouchEvent skip gesture drawing
     * and touch handling.
     */
    private var image: ImageWrapper? = null
    /**
     * Finger spacing at the previous two-pointer move; 0 means no baseline yet, so the next move
     * only records a distance without zooming.
     */
    private var lastPinchDistance = 0f
    /**
     * Created on first use with this renderer as both listener and callback, using the app context
     * when no proxy view is attached.
     */
    val gestureHelper: GestureHelper by lazy {
        val helper = GestureHelper(
            proxyView?.context ?: AppUtils.getAppContext(),
            this
        )
        helper.setCallback(this)
        helper
    }

    /**
     * True between ACTION_DOWN and UP/CANCEL; while set, handleTouchEvent skips the lock check,
     * because this renderer took the lock itself on DOWN.
     */
    private var touchHeld = false

    /**
     * 相机
     */
    var camera: Camera? = null
        set(camera) {
            field = camera
            // Pushes the new camera's current exposure state to the gesture helper; setting null
            // leaves the helper's previous state in place.
            if (camera != null) {
                val state = camera.cameraInfo.exposureState
                applyExposureState(state)
            }
        }

    val accentColor by lazy {
        AssetResUtils.getColor(R.color.bc_main_color)
    }

    fun applyExposureState(state: ExposureState) {
        gestureHelper.setExposureState(state)
    }

    /**
     * 锁相关
     */
    var lockListener: FunctionLock? = null
        set(change) {
            field = change
        }

    override fun onDraw(canvas: Canvas) {
        // With an image, the view is filled with the accent color and the image is drawn into
        // imageBounds before the base drawing runs.
        if (image != null) {
            canvas.drawColor(accentColor)
            image!!.drawInRectF(canvas, null, imageBounds, null)
        }
        super.onDraw(canvas)
    }

    override fun onPointerTap(point: PointF) {
        cameraController.focusAt(point.x, point.y)
    }

    fun setImage(d: ImageWrapper?) {
        // Passing the current instance returns early, so an image in use is never recycled.
        if (image == d) {
            return
        }
        val old = image
        image = d
        // The old wrapper is recycled only after the field points at the new one.
        old?.recycle()
        // Bounds start at the padding's left and top and take the full view width and height from
        // there.
        imageBounds.set(padding)
        imageBounds.right = imageBounds.left + getWidth()
        imageBounds.bottom = imageBounds.top + getHeight()
        Logger3.e("test_",image , imageBounds)
        postInvalidate()
    }

    fun setImageBitmap(image: Bitmap?) {
        setImage(image?.let { ImageWrapper.fromBitmap(it) })
    }

    fun clearImage() {
        // Releases the lock taken by replaceImage.
        setImage(null)
        this@CameraGridView.lockListener?.unlock()
    }

    fun replaceImage(image: ImageWrapper?) {
        // Locks first, so other functions stay blocked while the image is shown until clearImage.
        this@CameraGridView.lockListener?.lock()
        setImage(image)
    }

    private val imageBounds = RectF()

    private val gridPaint: Paint by lazy {
        val p = Paint()
        p.style = Paint.Style.STROKE
        p.strokeCap = Paint.Cap.ROUND
        p.strokeJoin = Paint.Join.ROUND
        p.color = Color.WHITE
        p.strokeWidth = DensityUtils2.dp(1).toFloat()
        p
    }

    /**
     * Draws two vertical and two horizontal lines at thirds of the view; for example, 900x1200
     * gives lines at x=300,600 and y=400,800.
     */
    private fun drawGrid(canvas: Canvas) {
        val width = getWidth().toFloat()
        val height = getHeight().toFloat()
        val cellWidth = width / 3f
        val cellHeight = height / 3f
        for (x in 1..2) {
            val px = cellWidth * x
            canvas.drawLine(px, 0f, px, height, gridPaint)
        }
        for (y in 1..2) {
            val py = cellHeight * y
            canvas.drawLine(0f, py, width, py, gridPaint)
        }
    }

    /**
     * Only a change to MODE_LEFT or MODE_RIGHT reaches the controller, as short type 1 or 0.
     * Assigning the same value again is ignored, so a held swipe sends one call, and the reset to
     * MODE_INIT on each DOWN lets the next swipe call again.
     */
    var moveMode: Int by Delegates.observable(MoveMode.MODE_INIT,
        onChange = { _, oldValue, newValue ->
            if (oldValue == newValue) {
                return@observable
            }
            when (newValue) {
                MoveMode.MODE_LEFT -> {
                    cameraController.setShortType(1)
                }

                MoveMode.MODE_RIGHT -> {
                    cameraController.setShortType(0)
                }

            }
        }
    )

    override fun drawContent(canvas: Canvas) {
        // Gesture drawings are clipped to the view and drawn only while no image is shown. The
        // countdown is drawn through the animator's matrix, which scales it about the view centre.
        if (gridVisible) {
            drawGrid(canvas)
        }
        if (image == null) {
            val save = canvas.save()
            val width = getWidth()
            val height = getHeight()
            canvas.clipRect(0, 0, width, height)
            try {
                gestureHelper.draw(canvas)
            } finally {
                canvas.restoreToCount(save)
            }
        }
        if (scaleAnimator.isShowing()) {
            val matrix = scaleAnimator.matrix
            val save2 = canvas.save()
            canvas.concat(matrix)
            try {
                indicatorDrawable.draw(canvas)
            } finally {
                canvas.restoreToCount(save2)
            }
        }
    }

    /**
     * Countdown text, first set to "0"; its size and maximum width are set in onBoundsChanged.
     */
    private val indicatorDrawable: TextDrawable by lazy {
        val f = TextDrawable(
            (proxyView?.context ?: AppUtils.getAppContext()).resources,
            "0", getWidth()
        )
        f.setGravity(Gravity.LEFT)
        f
    }

    /**
     * INIT lasts until the finger passes touch slop, then IDLE lasts until a swipe passes the
     * threshold (LEFT or RIGHT). ZOOM is set while a second pointer is down.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class MoveMode {
        companion object {
            const val MODE_INIT = Int.MIN_VALUE
            const val MODE_IDLE = Int.MAX_VALUE
            const val MODE_LEFT = -1
            const val MODE_RIGHT = 1
            const val MODE_ZOOM = 2
        }
    }

    val scaleAnimator: ScaleAnimator by lazy { ScaleAnimator() }

    //图像相应的手势滑动距离
    private val swipeThreshold = 200f
    /**
     * Default until onAttach replaces it with the system's scaled touch slop.
     */
    private var touchSlop = 50
    /**
     * The down position, moved to the remaining finger when a pinch ends.
     */
    private val touchOrigin = PointF()
    /**
     * Returns false, leaving the event unconsumed, while an image is shown, while the countdown
     * runs, or when a new gesture starts under someone else's lock.
     */
    override fun handleTouchEvent(event: MotionEvent): Boolean {
        if (image != null) {
            return false
        }
        if (scaleAnimator.isRunning) {
            return false
        }
        if (!touchHeld) {
            if (lockListener?.isLocked() == true) {
                return false
            }
        }

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touchHeld = true
                moveMode = MoveMode.MODE_INIT
                // The indexed assignment calls PointF.set(x, y).
                touchOrigin[event.x] = event.y
                //提示手动拍摄的时候禁止触摸
                lockListener?.lock()
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchHeld = false
                //手动拍摄拍照结束
                lockListener?.unlock()
            }

            // When one of exactly two zoom fingers lifts, touchOrigin moves to the finger that
            // stays (index 1 if index 0 lifted, else 0). The mode becomes IDLE, so swipe detection
            // resumes from that finger's position.
            MotionEvent.ACTION_POINTER_UP -> {
                lastPinchDistance = 0f
                if (moveMode == MoveMode.MODE_ZOOM) {
                    if (event.pointerCount == 2) {
                        val index = event.actionIndex
                        if (index == 0) {
                            touchOrigin[event.getX(1)] = event.getY(1)
                        } else {
                            touchOrigin[event.getX(0)] = event.getY(0)
                        }
                        moveMode = MoveMode.MODE_IDLE
                    }
                }
            }

            // A second finger ends any single-finger gesture: a tracked gesture is finished with a
            // synthetic UP copy, then the helper is cancelled and the pinch starts with no
            // baseline.
            MotionEvent.ACTION_POINTER_DOWN -> {
                if (gestureHelper.isTracking()) {
                    val cancel = MotionEvent.obtain(event)
                    cancel.action = MotionEvent.ACTION_UP
                    gestureHelper.onTouchEvent(cancel)
                    cancel.recycle()
                }
                gestureHelper.cancel()
                moveMode = MoveMode.MODE_ZOOM
                lastPinchDistance = 0f
            }

            MotionEvent.ACTION_MOVE -> {
                // The current ratio is scaled by the change in finger spacing and clamped to the
                // camera's range; for example, ratio 2.0 with spacing 300→330 gives 2.2. Zoom
                // moves return true without reaching the gesture helper, even when there is no
                // camera or zoom state.
                if (moveMode == MoveMode.MODE_ZOOM && event.pointerCount >= 2) {
                    val c = camera
                    if (c != null) {
                        val zoomSt = c.cameraInfo.zoomState.value ?: return true
                        val x1 = event.getX(0)
                        val y1 = event.getY(0)
                        val x2 = event.getX(1)
                        val y2 = event.getY(1)
                        val r = PointF.length(x1 - x2, y1 - y2)
                        if (lastPinchDistance > 0) {
                            val scale = r / lastPinchDistance
                            val zoom = zoomSt.zoomRatio * scale
                            val z2 = zoom.coerceIn(zoomSt.minZoomRatio, zoomSt.maxZoomRatio)
                            val cc = c.cameraControl
                            cc.setZoomRatio(z2)
                        }
                        lastPinchDistance = r
                    }
                    return true
                }
                // Applies only while the helper is not tracking. In INIT, moving farther than
                // touchSlop from the down point cancels the helper and sets IDLE. After that, a
                // deltaX below -200 sets LEFT and one above 200 sets RIGHT.
                if (!gestureHelper.isTracking()) {
                    if (moveMode == MoveMode.MODE_INIT) {
                        val length = PointF.length(event.x - touchOrigin.x, event.y - touchOrigin.y)
                        if (length > touchSlop) {
                            gestureHelper.cancel()
                            moveMode = MoveMode.MODE_IDLE
                        }
                    } else {
                        val deltaX = event.x.minus(touchOrigin.x)
                        if (deltaX < -swipeThreshold) {
                            moveMode = MoveMode.MODE_LEFT
                        } else if (deltaX > swipeThreshold) {
                            moveMode = MoveMode.MODE_RIGHT
                        }
                    }
                }
            }
        }

        // DOWN reaches the helper only when strictly inside the view; every later event that gets
        // this far goes to it.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            val x = event.x
            val y = event.y
            if (x > 0 && x < getWidth() && y > 0 && y < getHeight()) {
                gestureHelper.onTouchEvent(event)
            }
        } else {
            gestureHelper.onTouchEvent(event)
        }

        return true
    }

    override fun setFunctionLock(lock: FunctionLock) {
        this.lockListener = lock
    }


    override fun setExposureCompensationIndex(i: Int): ListenableFuture<Int>? =
        cameraController.setExposureCompensationIndex(i)

    /**
     * Starts a countdown from second and suspends for second seconds, matching the animator's one
     * step per second.
     */
    suspend fun showIndicatorDelayed(second: Int = 10) {
        scaleAnimator.start(second)
        delay(second * 1000L)
    }

    override fun invalidateDrawable(who: Drawable) {
        invalidate()
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        // Converts the absolute uptime into a delay; a time already past is posted immediately.
        val delay = `when` - SystemClock.uptimeMillis()
        if (delay >= 0) {
            postDelayed(what, delay)
        } else {
            post(what)
        }
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        removeCallbacks(what)
    }

    override fun onBoundsChanged(viewWidth: Int, viewHeight: Int, padding: Rect) {
        super.onBoundsChanged(viewWidth, viewHeight, padding)
        // Text size is a quarter of the shorter side, capped at 80 dp; for example, 1080x1920
        // gives 270 px before the cap. A zero result leaves the size unchanged.
        val i = viewWidth.coerceAtMost(viewHeight)
        val sizeLarge = i / 4
        val sizeLimited = sizeLarge.coerceAtMost(DensityUtils2.dpInt(80))
        if (sizeLimited > 0) {
            indicatorDrawable.setTextSize2(sizeLimited.toFloat())
        }
        indicatorDrawable.setMaxWidth(viewWidth)
    }


    override fun onAttach(view: ProxyView) {
        super.onAttach(view)
        // Replaces the default slop once a view context is available.
        touchSlop = ViewConfiguration.get(view.context).scaledTouchSlop
    }

    /**
     * Runs on the view's queue through scheduleDrawable. For each count it shows the number and
     * grows the scale from 0 to 1 in steps of 1/25 every 40 ms, then moves on to the next lower
     * count.
     */
    inner class ScaleAnimator : Runnable {

        private var repeat = 0
        private var scale = 0f
        private var index = 0
        private var start = 0L
        private var running = false
        private val maxCount = 25
        /**
         * The animator's own rect, separate from the outer imageBounds.
         */
        private val imageBounds = RectF()
        private val drawingBounds = RectF()
        private val rect = Rect()
        val matrix = Matrix()

        fun getScale(): Float {
            return scale
        }

        fun isShowing(): Boolean {
            // False on the first frame, where scale 0 maps to an empty rect.
            return isRunning && !drawingBounds.isEmpty
        }

        val isRunning: Boolean
            get() = running


        fun finish() {
            // Restarts with repeat-1 while more than one step remains; start(3) shows 3, 2, 1 and
            // then stops.
            if (repeat > 1) {
                start(repeat - 1)
                return
            }
            running = false
            invalidateDrawable(indicatorDrawable)
        }

        fun setScale(scale: Float) {
            this.scale = scale
        }

        fun start(repeat: Int) {
            // Removes pending frames so a restart never runs two frame chains, resets to frame 0,
            // and draws that frame synchronously.
            removeCallbacks(this)
            this.repeat = repeat
            scale = 0f
            start = 0L
            index = 0
            indicatorDrawable.setText(repeat.toString())
            indicatorDrawable.setTextColor(Color.WHITE)
            running = true
            run()
        }

        fun cancel() {
            removeCallbacks(this)
            running = false
        }

        override fun run() {
            // Frame times are taken from the first frame's uptime, so late frames don't push later
            // ones back.
            if (index == 0) {
                start = SystemClock.uptimeMillis()
            }
            val i = indicatorDrawable
            imageBounds.set(0f, 0f, i.intrinsicWidth.toFloat(), i.intrinsicHeight.toFloat())
            imageBounds.round(rect)
            i.bounds = rect
            matrix.setScale(scale, scale)
            matrix.mapRect(drawingBounds, imageBounds)
            if (!drawingBounds.isEmpty) {
                drawingBounds.offsetTo(
                    getWidth() / 2 - drawingBounds.width() / 2,
                    getHeight() / 2 - drawingBounds.height() / 2
                )
                // Maps the unscaled text bounds onto the scaled rect centred in the view.
                matrix.setRectToRect(imageBounds, drawingBounds, Matrix.ScaleToFit.CENTER)
            }
            invalidateDrawable(indicatorDrawable)
            val nextIndex = index + 1
            val nextScale = scale + 1f / maxCount
            // Integer division gives 1000 / 25 = 40 ms per frame, so frame 25 lands one second
            // after frame 0 and the next run finishes.
            val nextFrame = start + 1000 / maxCount * nextIndex
            if (nextIndex > maxCount) {
                finish()
            } else {
                index = nextIndex
                scale = nextScale
                scheduleDrawable(i, this, nextFrame)
            }
        }
    }
}

/*
 * Shows a color-picker overlay that takes a bitmap of the activity's decor view and samples the
 * pixel under a draggable point, drawing a ring filled with that color. Attaching the view, or
 * calling invalidateScreenshot, posts a capture to the decor view that runs in the activity's
 * lifecycleScope. The capture stores the bitmap, records this view's screen offset from the decor
 * view, and samples the center on the main thread to decide whether onDraw paints anything.
 * Touches work only after one draw: moves shift the point by the finger's delta, and lifting the
 * finger reports the color and hides the view. reset and onDetachedFromWindow recycle the bitmap
 * and cancel the capture job.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.media.ImageReader
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.PixelCopy
import android.view.View
import android.view.ViewConfiguration
import androidx.annotation.RequiresApi
import androidx.core.view.drawToBitmap
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class PickColorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Paint factories plus the capture entry point, which is static and takes the target view
     * explicitly so it can write its private state.
     */
    companion object {
        private fun createBackgroundPaint() = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 80f
        }

        private fun createRingPaint() = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            // The outline is 4px wider than the 80px colored ring, and both are drawn at the same
            // radius, so 2px of outline shows on each side.
            strokeWidth = 84f
            color = Color.BLACK
        }

        private fun createPointPaint() = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 10f
            color = Color.BLACK
            strokeJoin = Paint.Join.ROUND
        }

        private fun createViewRect() = Rect()

        /**
         * The launched Job is kept in captureJob so invalidateScreenshot can skip while a capture
         * runs and reset or detach can cancel it.
         */
        fun startCapture(
            pickColorView: PickColorView,
            activity: FragmentActivity,
            view: View
        ) {
            pickColorView.captureJob = activity.lifecycleScope.launch {
                try {
                    pickColorView.screenshot = pickColorView.drawViewToBitmap(view)
                    // A new bitmap makes the cached pixel meaningless, so -1,-1 forces the next
                    // updatePickedColor to read the pixel again.
                    pickColorView.lastPixel.set(-1, -1)
                    try {
                        val viewLocation = IntArray(2)
                        view.getLocationOnScreen(viewLocation)
                        val startVx = viewLocation[0]
                        val startVy = viewLocation[1]
                        pickColorView.getLocationOnScreen(viewLocation)
                        // The offset turns this view's local coordinates into decor-view
                        // coordinates. For example, decor at (0,0) and this view at (0,80) give
                        // (0,80), so a point at y=100 reads screenshot row 180 when the scale is
                        // 1.
                        pickColorView.offset.set(viewLocation[0] - startVx, viewLocation[1] - startVy)
                        AppLog.debug(
                            "PickColorView",
                            "getLocationOnScreen x:$startVx y:$startVy positions[0]:${viewLocation[0]} positions[1]:${viewLocation[1]}",
                            pickColorView.offset
                        )
                    } catch (e: Exception) {
                        AppLog.error(
                            "PickColorView",
                            "getLocationOnScreen error", e
                        )
                    }
                    withContext(Dispatchers.Main) {
                        // Samples the view center, which sets visible only when the bitmap and
                        // size are usable.
                        pickColorView.updateVisibility()
                    }
                } catch (e: Exception) {
                    AppLog.error(
                        "PickColorView",
                        "drawToBitmap error", e
                    )
                } catch (e: OutOfMemoryError) {
                    AppLog.error("PickColorView", "OutOfMemoryError", e)
                }
                // Runs whether or not capture succeeded, so onDraw reflects the current visible
                // flag.
                withContext(Dispatchers.Main) {
                    pickColorView.invalidate()
                }
            }
        }
    }

    var onColorChangeListener: ColorChangeListener? = null


    private val viewRect: Rect by lazy { createViewRect() }
    private val colorPickPaint by lazy { createBackgroundPaint() }
    private val colorPickBgPaint by lazy { createRingPaint() }
    private val currentPointPaint by lazy { createPointPaint() }
    /**
     * Start position in this view's coordinates, at the screen center.
     */
    private val currentPoint = PointF(ScreenMetrics.screenWidth() / 2f, ScreenMetrics.screenHeight() / 2f)

    private var activity: FragmentActivity? = null

    /**
     * ARGB value of the last sampled pixel; it is 0 until a sample is taken.
     */
    private var pickedColor = 0
    /**
     * Screenshot pixel last read. -1,-1 means none, so the next sample always reads.
     */
    private val lastPixel = Point(-1, -1)

    init {
        ViewConfiguration.get(context)
    }

    /**
     * Previous finger position, used to compute drag deltas.
     */
    private val lastTouch = PointF()
    private val offset = Point()
    private var screenshot: Bitmap? = null

    /**
     * Set by onDraw. Until then onTouchEvent declines every event.
     */
    private var drawn = false

    /**
     * When false, onDraw draws nothing. updateVisibility sets it; invalidateScreenshot and reset
     * clear it.
     */
    private var visible = false

    private var captureJob: Job? = null

    /**
     * Only this constructor stores the activity. Without it scheduleCapture returns early and no
     * screenshot is ever taken.
     */
    constructor(activity: FragmentActivity) : this(activity, null, 0) {
        this.activity = activity
    }

    private fun scheduleCapture() {
        val activity = activity ?: return
        val view = activity.window.decorView
        // Posting defers the capture to the decor view's message queue rather than running it
        // inside the attach callback.
        view.post {
            startCapture(this, activity, view)
        }
    }

    /**
     * Notifies the listener, shows the view and clears drawn, so touches are ignored until the
     * next onDraw.
     */
    fun cancelTracking() {
        onColorChangeListener?.onStartTrackingTouch()
        drawn = false
        visibility = VISIBLE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scheduleCapture()
    }

    /**
     * Ends tracking and hides the view. The existing screenshot is kept, not recaptured.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        onColorChangeListener?.onStopTrackingTouch(this)
        visibility = GONE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // 清理工作
        screenshot?.recycle()
        captureJob?.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        if (!visible) {
            return
        }
        super.onDraw(canvas)

        colorPickPaint.apply {
            setColor(pickedColor)
        }

        // 绘制选中颜色
        canvas.drawPoint(currentPoint.x, currentPoint.y, currentPointPaint)
        // The outline is white only for exactly opaque black; every other color gets a black
        // outline.
        if (pickedColor == Color.BLACK) {
            colorPickBgPaint.color = Color.WHITE
        } else {
            colorPickBgPaint.color = Color.BLACK
        }
        // The outline is drawn first, so the colored ring covers all of it except its 2px edges.
        canvas.drawCircle(currentPoint.x, currentPoint.y, 200f, colorPickBgPaint)
        canvas.drawCircle(currentPoint.x, currentPoint.y, 200f, colorPickPaint)
        drawn = true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        viewRect.set(0, 0, w, h)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The super result is ignored. Returning false before the first draw leaves the gesture
        // unconsumed.
        super.onTouchEvent(event)
        if (!drawn) {
            return false
        }
        when (event.actionMasked) {
            // DOWN only records the finger, so the point does not jump to it; dragging is
            // relative.
            MotionEvent.ACTION_DOWN -> {
                lastTouch.set(event.x, event.y)
            }

            MotionEvent.ACTION_MOVE -> {
                dragPoint(event.x, event.y)
            }

            MotionEvent.ACTION_UP -> {
                onColorChangeListener?.onColorChanged(this, pickedColor, true)
                onColorChangeListener?.onStopTrackingTouch(this)
                screenshot?.let {
                    // Recenters using the bitmap's pixel size, not this view's size, ready for the
                    // next show.
                    currentPoint.set(it.width / 2f, it.height / 2f)
                }
                visibility = GONE
            }
        }
        return true
    }

    /**
     * Waits for a frame on the reader's surface, then copies it into a new ARGB_8888 bitmap with
     * PixelCopy. The result code arrives through a callback on the main looper.
     */
    private suspend fun captureImage(imageReader: ImageReader): Bitmap? {
        val handler = Handler(Looper.getMainLooper())
        // 等待新的图像帧到达
        imageReader.awaitImage(handler)
        val bitmap =
            Bitmap.createBitmap(imageReader.width, imageReader.height, Bitmap.Config.ARGB_8888)
        val result = suspendCancellableCoroutine<Int> { continuation ->
            PixelCopy.request(
                imageReader.surface,
                bitmap,
                { result ->
                    continuation.resume(result)
                },
                handler
            )
        }

        // On failure the bitmap is recycled and null is returned, so the caller never receives a
        // partial copy.
        return if (result == PixelCopy.SUCCESS) {
            bitmap
        } else {
            bitmap.recycle()
            Logger3.e("PixelCopy failed with code: ", result)
            null
        }
    }

    private fun drawViewToBitmapSync(view: View): Bitmap {
        // Uses a software canvas, which can throw IllegalArgumentException when the view holds
        // hardware bitmaps.
        return view.drawToBitmap(Bitmap.Config.ARGB_8888)
    }

    private suspend fun drawViewToBitmap(view: View): Bitmap? {
        return try {
            drawViewToBitmapSync(view)
        } catch (e: Throwable) {
            // Only that hardware case on API 26+ falls back. Every other error is rethrown to
            // startCapture's catch blocks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                e is IllegalArgumentException &&
                e.message?.contains("hardware", ignoreCase = true) == true
            ) {
                AppLog.debug("PickColorView", "try drawToHardwareBitmap")
                drawViewToHardwareBitmap(view)
            } else {
                AppLog.error("PickColorView", "drawToHardwareBitmap error", e)
                throw e
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private suspend fun drawViewToHardwareBitmap(view: View): Bitmap? {
        // The reader matches the view's size and holds one image. use closes it after the copy.
        val imageReader =
            ImageReader.newInstance(view.width, view.height, PixelFormat.RGBA_8888, 1)
        return imageReader.use {
            coroutineScope {
                // UNDISPATCHED runs captureImage at once until it suspends in awaitImage, so the
                // listener is registered before the frame below is posted and cannot miss it.
                val deferredBitmap = async(start = CoroutineStart.UNDISPATCHED) {
                    captureImage(imageReader)
                }
                val canvas = imageReader.surface.lockHardwareCanvas()
                try {
                    // Offsets by the scroll position so the drawing lines up the way drawToBitmap
                    // would.
                    canvas.translate(
                        -view.scrollX.toFloat(),
                        -view.scrollY.toFloat()
                    )
                    view.draw(canvas)
                } finally {
                    // Posting the buffer triggers the image-available callback that resumes
                    // captureImage.
                    imageReader.surface.unlockCanvasAndPost(canvas)
                }
                deferredBitmap.await()
            }
        }
    }

    private suspend fun ImageReader.awaitImage(handler: Handler) {
        try {
            // Guards against a second frame resuming the continuation twice.
            val resumed = AtomicBoolean(false)
            suspendCancellableCoroutine { continuation ->
                setOnImageAvailableListener(
                    { reader ->
                        if (continuation.isActive && resumed.compareAndSet(false, true)) {
                            continuation.resume(Unit)
                        }
                    },
                    handler
                )
            }
        } finally {
            // Removes the listener even when the wait is cancelled.
            setOnImageAvailableListener(null, handler)
        }
    }

    private fun updateVisibility() {
        if (viewRect.isEmpty || screenshot?.isRecycled != false) {
            return
        }
        // checkMoved=false skips the same-point check, so sampling runs even when the point
        // already sits at the center.
        visible = updatePickedColor(viewRect.centerX().toFloat(), viewRect.centerY().toFloat(), checkMoved = false)
    }

    // Logs only when the logger config is enabled; its current values are applied while logging
    // and the previous ones are restored afterwards unless they were changed meanwhile.
    private fun logWithCurrentConfig(message: String) {
        val level = AppLog.config.level
        val stackOffset = AppLog.config.stackOffset
        if (!AppLog.config.isEnabled) {
            return
        }
        val (savedLevel, savedStackOffset) = synchronized(AppLog.config) {
            AppLog.config.level to AppLog.config.stackOffset
        }
        AppLog.config.level = level
        AppLog.config.stackOffset = stackOffset
        try {
            AppLog.debug("PickColorView", message)
        } finally {
            synchronized(AppLog.config) {
                if (AppLog.config.level == level && AppLog.config.stackOffset == stackOffset) {
                    AppLog.config.level = savedLevel
                    AppLog.config.stackOffset = savedStackOffset
                }
            }
        }
    }

    /**
     * 调用这个方法会刷新截图，耗费性能，请考虑好
     */
    fun invalidateScreenshot() {
        // A detached view has no window to capture. An active job means a capture is already
        // pending.
        if (!isAttachedToWindow) {
            logWithCurrentConfig("invalidateScreenshot: not attached, do not screenshot")
            return
        }
        if (captureJob?.isActive == true) {
            logWithCurrentConfig("invalidateScreenshot: already caching")
            return
        }
        // Hides the old sample so it is not drawn until the new capture finishes.
        visible = false
        logWithCurrentConfig("invalidateScreenshot: start screenshot")
        scheduleCapture()
    }

    /**
     * Moves the point by the finger's delta. For example, lastTouch (100,100) moving to (110,95)
     * shifts the point (540,960) to (550,955).
     */
    private fun dragPoint(x: Float, y: Float) {
        val deltaX = x - lastTouch.x
        val deltaY = y - lastTouch.y
        if (deltaX == 0f && deltaY == 0f) return
        updatePickedColor(currentPoint.x + deltaX, currentPoint.y + deltaY)
        lastTouch.set(x, y)
    }

    /**
     * Returns false and leaves the state unchanged when there is no usable bitmap or, with
     * checkMoved, when the point did not move or the view has no size.
     */
    fun updatePickedColor(x: Float, y: Float, forceUpdate: Boolean = false, checkMoved: Boolean = true): Boolean {
        if (screenshot?.isRecycled != false) return false
        if (checkMoved) {
            if (x == currentPoint.x && y == currentPoint.y) {
                return false
            }
            if (viewRect.isEmpty) {
                return false
            }
        }

        // 计算颜色
        val scaleFactor = screenshot!!.width / viewRect.width().toFloat()
        val pickIndexXFloat = (offset.x + x) * scaleFactor
        val pickIndexYFloat = (offset.y + y) * scaleFactor
        // 防止点击到边缘越出图片范围
        val pickIndexX =
            pickIndexXFloat.roundToInt().coerceIn(0, screenshot!!.width - 1)
        val pickIndexY =
            pickIndexYFloat.roundToInt().coerceIn(0, screenshot!!.height - 1)
        // Reads the bitmap only when the target pixel changed.
        if (!lastPixel.equals(pickIndexX, pickIndexY)) {
            pickedColor = screenshot!!.getPixel(pickIndexX, pickIndexY)
            lastPixel.set(pickIndexX, pickIndexY)
        }

        currentPoint.set(x, y)
        // Without forceUpdate the listener hears about the color only on ACTION_UP.
        if (forceUpdate) {
            onColorChangeListener?.onColorChanged(this, pickedColor, true)
        }
        invalidate()
        return true
    }

    /**
     * Returns the view to its initial hidden state, releasing the bitmap and stopping any pending
     * capture.
     */
    fun reset() {
        drawn = false
        visibility = GONE
        screenshot?.recycle()
        screenshot = null
        currentPoint.set(ScreenMetrics.screenWidth() / 2f, ScreenMetrics.screenHeight() / 2f)
        pickedColor = 0
        lastPixel.set(-1, -1)
        captureJob?.cancel()
        captureJob = null
        visible = false
    }
}

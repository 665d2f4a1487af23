/*
 * Shows a makeup render result in a view and routes touch input to a corner-handle overlay.
 * setupTask creates or reuses a render task whose results reach handleTaskResult, which keeps each
 * successful bitmap and invalidates the view. draw then paints that bitmap, or the original image
 * before any success, with the overlay on top. onStart starts the task on the shared scope,
 * onPause and onResume switch draw to and from the bare original image, and onDestroy stops and
 * drops the task. setupTask must run before onStart, because onStart does nothing without a task.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.view.MotionEvent
import jp.co.cyberagent.android.gpuimage.CoroutineConflateCycleTask
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * 美妆专用渲染 view
 */
class MakeupTouchDrawProxy(
    context: Context,
    private val view: OrgDrawProxyView,
    private val scope: CoroutineScope
) : BaseSession,
    TouchListener, LifecycleCallbacks {
    /**
     * Shares the view and coroutine scope with this proxy, and it decides touch interception,
     * tracks the selected item and draws on top of the image.
     */
    private val touchHandler: CornerHandleOverlay = CornerHandleOverlay(context, this.view, scope)
    /**
     * Null until setupTask runs and null again after onDestroy; while it is null, onStart does
     * nothing and getResultBitmap returns the stored bitmap without rendering.
     */
    private var task: MakeupRenderTask? = null
    private var bitmap: Bitmap? = null
    /**
     * While true, draw shows only the original image and skips the overlay.
     */
    private var paused: Boolean = false

    private fun handleTaskResult(result: CoroutineConflateCycleTask.TaskResult<MakeupTaskParam, ImageInfo2>) {
        // Only successes replace the bitmap, so a failed render keeps the previous frame on
        // screen.
        if (result is CoroutineConflateCycleTask.TaskSuccessResult) {
            this.bitmap = result.result.bitmap
            this.view.invalidate()
        }
    }

    fun onAttach() {
    }

    fun canScroll() = false

    override fun onInterceptTouch(e: MotionEvent) = touchHandler.shouldInterceptTouch(e)

    override fun onTouchMove(e: MotionEvent) {
        this.touchHandler.handleTouch(e)
    }

    override fun onDrag(event: MotionEvent, dx: Float, dy: Float) {
    }

    fun onScrollStart(event: MotionEvent, distanceX: Float, distanceY: Float) {
    }

    override fun onScroll(event: MotionEvent, distanceX: Float, distanceY: Float) {
    }

    fun onFling(event: MotionEvent, velocityX: Float, velocityY: Float) {
    }

    override fun reset() {
        this.touchHandler.releaseDragHandler()
    }

    override fun hitTest(px: Float, py: Float): Boolean = HitTester.hitTest(this.view, px, py)

    override fun onDetach() {
    }

    override fun onStart() {
        task?.start(scope)
    }

    override fun onResume() {
        this.paused = false
        this.view.invalidate()
    }

    override fun onPause() {
        this.paused = true
        this.view.invalidate()
    }

    override fun onStop() {
        this.touchHandler.clearSelection()
    }

    override fun onDestroy() {
        this.touchHandler.releaseDragHandler()
        this.task?.stop()
        this.task = null
    }

    suspend fun getResultBitmap(): Bitmap? {
        val t = this.task ?: return bitmap
        try {
            t.runOne()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val len = Logger3.state
            val s = len.getLevel()
            val st = len.getOffset()
            val rr = len.isEnabled()
            // Logging happens only when the logger state is enabled. The level and offset read
            // before the check are applied for the call, and the values seen under the lock are
            // restored afterward unless another writer changed them in the meantime.
            if (rr) {
                val monitor = Logger3.state
                val sy = synchronized(monitor) {
                    len.getLevel() to len.getOffset()
                }
                len.setLevel(s)
                len.setOffset(st)
                try {
                    Logger3.error("MakeupTouchDrawProxy", "getResultBitmap failed: ${e.message}", e)
                } finally {
                    val last = Logger3.state
                    synchronized(last) {
                        if (len.getLevel() == s && len.getOffset() == st) {
                            len.setLevel(sy.first)
                            len.setOffset(sy.second)
                        }
                    }
                }
            }
        }
        return bitmap
    }

    override fun bind(item: ItemContainer) {
        this.touchHandler.setSelection(item)
    }

    override fun draw(canvas: Canvas, matrix: Matrix, orgImage: ImageWrapper?): Boolean {
        if (this.paused) {
            orgImage?.draw(canvas, matrix)
            return orgImage != null
        }

        // A render result takes precedence over the original image; with neither, only the overlay
        // is drawn and false is returned.
        bitmap?.let {
            canvas.drawBitmap(it, matrix, null)
        } ?: run {
            orgImage?.draw(canvas, matrix)
        }
        this.touchHandler.draw(canvas, matrix)
        return bitmap != null || orgImage != null
    }

    fun setupTask(
        fetcher: SuspendFetcher,
        params: MakeupParameterProvider
    ): LifecycleCallbacks {
        // An existing task is reused, so a later call only swaps the listener and keeps the first
        // fetcher and parameter provider.
        val task = task ?: MakeupRenderTask(
            mode = RenderMode2.PREVIEW,
            contextSource = fetcher,
            parameterSource = params
        ).also {
            this.task = it
        }

        task.setListener(object : CoroutineConflateCycleTask.TaskListener<MakeupTaskParam, ImageInfo2> {
            override fun onResult(result: CoroutineConflateCycleTask.TaskResult<MakeupTaskParam, ImageInfo2>) =
                handleTaskResult(result)
        })
        return this
    }

}

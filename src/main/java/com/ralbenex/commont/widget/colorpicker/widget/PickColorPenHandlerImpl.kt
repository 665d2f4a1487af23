/*
 * Runs a screen color picker: callers suspend in pickColor until a color is chosen, while the
 * screen is captured into a bitmap that drag gestures sample. pickColor queues a pending
 * continuation and marks picking active. captureScreenSnapshot then draws the activity's decor
 * view into a software bitmap, and on API 26+ falls back to rendering through an ImageReader and
 * PixelCopy when a hardware-bitmap error is raised. moveOffset turns drag movement into a sampled
 * position and color and notifies each request's callback, and resetOffset resumes every queued
 * caller with that color. Once the queue empties through completion, error or cancellation,
 * checkStopPicking frees the snapshot and resets the Compose state.
 */
package com.ralbenex.commont.widget.colorpicker.widget

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Point
import android.media.ImageReader
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import androidx.annotation.RequiresApi
import androidx.collection.MutableObjectList
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import androidx.core.view.drawToBitmap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.roundToInt
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import unnamed.ColorScrollState
import unnamed.LogUtils

/**
 * Its pickColor override is the entry point; the Compose state below is what a picker UI reads
 * while picking.
 */
class PickColorPenHandlerImpl : ColorScrollState {

    /**
     * Pairs a suspended pickColor caller with its optional live callback; the continuation is
     * resumed by completion or error, or cancelled.
     */
    class PendingRequest(
        val continuation: CancellableContinuation<Color>,
        val callback: ((Color) -> Unit)? = null
    )

    /**
     * Queue of waiting callers; checkStopPicking resets picking state only once this is empty.
     */
    private val pendingRequests = MutableObjectList<PendingRequest>()
    private var captureJob: Job? = null
    /**
     * Set by captureScreenSnapshotImpl and recycled by checkStopPicking, so readers check
     * isRecycled.
     */
    private var snapshot: Bitmap? = null
    /**
     * Nothing in this class sets this above zero; until a caller does, updatePicked samples
     * nothing.
     */
    var snapshotSize = Size.Zero
    /**
     * Filled by updateViewOffset and added to every picked position before scaling to bitmap
     * pixels.
     */
    val viewOffset = Point()
    /**
     * Unspecified means the next moveOffset call only starts a drag.
     */
    var lastOffset = Offset.Unspecified

    /**
     * Focusable popup closed by back press but not by outside taps, and not clipped to the window.
     */
    val popupProperties = PopupProperties(
        focusable = true,
        dismissOnBackPress = true,
        dismissOnClickOutside = false,
        excludeFromSystemGesture = false,
        clippingEnabled = false
    )
    val popupPositionProvider = object : PopupPositionProvider {
        override fun calculatePosition(
            anchorBounds: IntRect,
            windowSize: IntSize,
            layoutDirection: LayoutDirection,
            popupContentSize: IntSize,
        ): IntOffset {
            // Centers the popup and ignores the anchor: a window width of 1080 and a content width
            // of 400 give x = 340.
            return IntOffset(
                x = (windowSize.width - popupContentSize.width) / 2,
                y = (windowSize.height - popupContentSize.height) / 2,
            )
        }
    }

    /**
     * Compose-observable state; checkStopPicking returns all of it to these initial values.
     */
    var isPicking by mutableStateOf(false)
    var isSnapshotReady by mutableStateOf(false)
    var pickedOffset by mutableStateOf(Offset.Unspecified)
    var isMagnifierVisible by mutableStateOf(false)
    var pickedColor by mutableStateOf(Color.Transparent)

    /**
     * Moves the pick point by the pointer's movement rather than jumping to the pointer. Example:
     * last (10, 10) and new (15, 8) give delta (5, -2), so a picked offset of (100, 100) becomes
     * (105, 98); with nothing picked yet, the base is the center of snapshotSize.
     */
    fun moveOffset(offset: Offset) {
        val last = lastOffset
        if (last == Offset.Unspecified) {
            lastOffset = offset
            return
        }
        val delta = offset - last
        // A repeated position changes nothing and fires no callbacks.
        if (delta == Offset.Zero) return
        val picked = pickedOffset
        val base = if (picked == Offset.Unspecified) {
            Offset(snapshotSize.width / 2f, snapshotSize.height / 2f)
        } else {
            picked
        }

        // Without a snapshot updatePicked does nothing, yet lastOffset still advances, so movement
        // made before capture is not carried over.
        updatePicked(base.x + delta.x, base.y + delta.y, true)
        lastOffset = offset
    }

    /**
     * Ends a gesture by resuming every waiting caller with the current color, which is still
     * Transparent if nothing was sampled.
     */
    fun resetOffset() {
        lastOffset = Offset.Unspecified
        completePickColor(pickedColor)
    }

    private fun completePickColor(color: Color) {
        pendingRequests.forEach { request ->
            request.continuation.resume(color)
        }
        pendingRequests.clear()
        // The queue was just cleared, so this always resets picking state.
        checkStopPicking()
        log {
            "completePickColor: all requests completed, queue cleared, color = $color"
        }
    }

    private fun checkStopPicking() {
        // Another caller still needs the snapshot, so state is kept while any request remains.
        if (pendingRequests.isNotEmpty()) return

        isPicking = false
        isMagnifierVisible = false
        isSnapshotReady = false
        pickedOffset = Offset.Unspecified
        pickedColor = Color.Transparent
        snapshotSize = Size.Zero
        viewOffset.set(0, 0)
        // The field is cleared before recycling, so later updatePicked calls find no bitmap rather
        // than a recycled one.
        val oldSnapshot = snapshot
        snapshot = null
        oldSnapshot?.recycle()
        // Stops a capture still in flight, since no caller remains to receive its result.
        captureJob?.cancel()
        captureJob = null
        lastOffset = Offset.Unspecified
        log {
            "checkStopPicking: picking stopped, state reset"
        }
    }

    /**
     * Runs from a continuation's cancellation handler, so one cancelled caller drops out while the
     * others keep picking.
     */
    private fun removeRequest(request: PendingRequest) {
        pendingRequests.remove(request)
        checkStopPicking()
        log {
            "cancelPickColor: request removed, queue size = ${pendingRequests.size}"
        }
    }

    fun cancelAll() {
        // A copy is walked, since each cancel runs removeRequest on the queue.
        pendingRequests.asList().toList().forEach { request ->
            request.continuation.cancel()
        }
        pendingRequests.clear()
        checkStopPicking()
        log {
            "cancelPicking: all requests cancelled, queue cleared"
        }
    }

    /**
     * Runs on the main thread, where the view is drawn and the queue is touched; with no activity,
     * every waiting caller fails with IllegalStateException.
     */
    suspend fun captureScreenSnapshot(activity: Activity?) = withContext(Dispatchers.Main) {
        log {
            "captureScreenSnapshot: started, activity = $activity"
        }
        if (activity == null) {
            errorPickColor(IllegalStateException("Activity is null"))
            return@withContext
        }
        try {
            // coroutineScope waits for the launched job, so this call returns only after capture
            // ends; meanwhile captureJob holds it so checkStopPicking can cancel it.
            coroutineScope {
                captureJob = launch {
                    captureScreenSnapshotImpl(activity)
                }
            }
        } finally {
            // Cleared both on normal return and when the capture is cancelled or fails.
            captureJob = null
        }
    }

    /**
     * Fails every waiting caller with the same throwable, then resets picking state.
     */
    fun errorPickColor(e: Throwable) {
        pendingRequests.forEach { request ->
            request.continuation.resumeWithException(e)
        }
        pendingRequests.clear()
        checkStopPicking()
        log(e) {
            "errorPickColor: all requests failed, queue cleared"
        }
    }

    private suspend fun captureScreenSnapshotImpl(activity: Activity) {
        val decorView = activity.window.decorView
        // Suspends until a task posted to the decor view runs, so drawing happens after work
        // already queued on the main thread.
        suspendCancellableCoroutine<Unit> { continuation ->
            decorView.post {
                continuation.resume(Unit)
            }
        }
        log {
            "captureScreenSnapshotImpl: decorView posted, proceeding to capture, decorView = $decorView"
        }

        runCatching {
            decorView.drawToArgb8888Bitmap()
        }.recoverCatching { e ->
            log(e) {
                "captureScreenSnapshotImpl: drawToArgb8888Bitmap failed, trying hardware path if possible"
            }
            // The fallback is taken only on API 26+ and only for an IllegalArgumentException whose
            // message mentions hardware; any other failure is rethrown into onFailure.
            if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                e is IllegalArgumentException &&
                e.message?.contains("hardware", ignoreCase = true) == true
            ) {
                decorView.drawToHardwareBitmap()
            } else {
                throw e
            }
        }.fold(
            onSuccess = { bitmap ->
                log {
                    "captureScreenSnapshotImpl: screen snapshot captured successfully, bitmap = $bitmap"
                }
                snapshot = bitmap
                if (snapshotSize.width > 0 && snapshotSize.height > 0) {
                    // Samples the center at once, without callbacks, so pickedColor is meaningful
                    // before the first drag.
                    updatePicked(snapshotSize.width / 2f, snapshotSize.height / 2f, false)
                }
                isSnapshotReady = true
            },
            onFailure = { e ->
                log(e) {
                    "captureScreenSnapshotImpl: failed to capture screen snapshot"
                }
                errorPickColor(e)
            }
        )
    }

    private fun View.drawToArgb8888Bitmap(): Bitmap {
        return drawToBitmap(config = Bitmap.Config.ARGB_8888)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private suspend fun View.drawToHardwareBitmap(): Bitmap {
        // A single buffer of the view's size is enough, since one frame is drawn and read.
        val imageReader = ImageReader.newInstance(
            width,
            height,
            PixelFormat.RGBA_8888,
            1,
        )
        log {
            "drawToHardwareBitmap: created ImageReader, width = $width, height = $height, imageReader = $imageReader"
        }
        // use closes the reader whether the copy finishes or fails.
        imageReader.use { reader ->
            return coroutineScope {
                // Started undispatched so the image listener is registered before the view is drawn.
                val bitmapDeferred = async(start = CoroutineStart.UNDISPATCHED) {
                    reader.copyPixels()
                }
                // A hardware canvas can draw views that hold hardware bitmaps, which a software
                // canvas rejects.
                val canvas = reader.surface.lockHardwareCanvas()
                try {
                    // Shifts by the scroll so the visible area lands at the canvas origin.
                    canvas.translate(-scrollX.toFloat(), -scrollY.toFloat())
                    log {
                        "drawToHardwareBitmap: locked hardware canvas, scrollX = $scrollX, scrollY = $scrollY"
                    }
                    draw(canvas)
                } finally {
                    // Posting the canvas delivers the frame to the reader, which fires the
                    // listener awaited in copyPixels.
                    reader.surface.unlockCanvasAndPost(canvas)
                }
                log {
                    "drawToHardwareBitmap: view drawn to ImageReader surface, waiting for bitmap"
                }

                bitmapDeferred.await()
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private suspend fun ImageReader.copyPixels(): Bitmap {
        // The image listener and the PixelCopy callback are both delivered on the main looper.
        val handler = Handler(Looper.getMainLooper())
        awaitNextImage(handler)
        val bitmap = Bitmap.createBitmap(
            /* width = */ width,
            /* height = */ height,
            /* config = */ Bitmap.Config.ARGB_8888,
        )
        // Copies the frame now on the reader's surface into the ARGB_8888 bitmap and suspends for
        // the result code.
        val result = suspendCancellableCoroutine<Int> { continuation ->
            PixelCopy.request(
                /* source = */ surface,
                /* dest = */ bitmap,
                /* listener = */ PixelCopy.OnPixelCopyFinishedListener { result ->
                    continuation.resume(result)
                },
                /* listenerThread = */ handler,
            )
        }
        if (result == PixelCopy.SUCCESS) {
            return bitmap
        } else {
            bitmap.recycle()
            // A failed copy frees the bitmap and throws IllegalStateException carrying the
            // PixelCopy result code.
            error("PixelCopy failed with code: $result")
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private suspend fun ImageReader.awaitNextImage(handler: Handler) {
        // Guards against resuming twice if the listener fires for more than one image.
        val isCompleted = AtomicBoolean(false)
        try {
            suspendCancellableCoroutine<Unit> { continuation ->
                log {
                    "ImageReader.awaitNextAvailable: waiting for next image, ImageReader = ${this@awaitNextImage}"
                }
                setOnImageAvailableListener({
                    if (continuation.isActive && isCompleted.compareAndSet(false, true)) {
                        continuation.resume(Unit)
                    }
                }, handler)
            }
            log {
                "ImageReader.awaitNextAvailable: image available, proceeding to acquire next image"
            }
        } finally {
            // Removed on success and on cancellation, so the listener cannot touch a finished
            // continuation.
            setOnImageAvailableListener(null, handler)
        }
    }

    /**
     * Samples the snapshot pixel under the given view position, scaling view coordinates
     * to bitmap pixels.
     */
    private fun updatePicked(vx: Float, vy: Float, notify: Boolean) {
        val snap = snapshot ?: return
        if (snap.isRecycled) return
        if (snapshotSize.width <= 0 || snapshotSize.height <= 0) return
        // Example: a 1080x2400 bitmap over a 540x1200 snapshotSize gives scale 2, so with
        // viewOffset (0, 100) the point (270, 500) reads pixel (540, 1200).
        val scaleX = snap.width.toFloat() / snapshotSize.width
        val scaleY = snap.height.toFloat() / snapshotSize.height
        val px = ((viewOffset.x + vx) * scaleX).roundToInt()
        val py = ((viewOffset.y + vy) * scaleY).roundToInt()
        pickedColor = Color(
            snap.getPixel(
                px.coerceIn(0, snap.width - 1),
                py.coerceIn(0, snap.height - 1),
            )
        )
        // Stored without viewOffset, so moveOffset keeps adding deltas in the same space.
        pickedOffset = Offset(vx, vy)
        // Callbacks fire only for drags, not for the initial center sample.
        if (notify) {
            pendingRequests.forEach {
                it.callback?.invoke(pickedColor)
            }
        }
    }

    /**
     * Gives the overlay's on-screen position relative to view; an overlay at (0, 100) over a view
     * at (0, 0) gives (0, 100), which maps overlay positions into view coordinates.
     */
    fun updateViewOffset(view: View, overlay: View) {
        val location = IntArray(2)
        val overlayLocation = IntArray(2)
        view.getLocationOnScreen(location)
        overlay.getLocationOnScreen(overlayLocation)
        viewOffset.set(
            overlayLocation[0] - location[0],
            overlayLocation[1] - location[1],
        )
    }

    private fun addRequest(request: PendingRequest) {
        if (!isPicking) {
            isPicking = true
        }

        pendingRequests.add(request)
        // A cancelled caller leaves the queue, and picking stops if it was the last one.
        request.continuation.invokeOnCancellation {
            removeRequest(request)
        }
        log {
            "doPickColor: new request added, queue size = ${pendingRequests.size}"
        }
    }

    /**
     * Suspends until resetOffset, errorPickColor or cancellation ends the request, while block
     * receives each dragged color; the switch to Main keeps queue access on one thread.
     */
    override suspend fun pickColor(block: ((Color) -> Unit)?): Color = withContext(Dispatchers.Main) {
        return@withContext suspendCancellableCoroutine { continuation ->
            addRequest(
                PendingRequest(
                    continuation = continuation,
                    callback = block
                )
            )
        }
    }

    /**
     * Writes [message] under [TAG] while the logger's method settings captured at the call
     * are applied; the previous settings are restored afterwards unless changed meanwhile.
     */
    private inline fun log(message: () -> String) {
        val methodCount = LogUtils.config.methodCount
        val methodOffset = LogUtils.config.methodOffset
        // With logging off this returns before message runs, so the string is never built.
        if (!LogUtils.config.isEnabled) return
        val previousCount: Int
        val previousOffset: Int
        synchronized(LogUtils.config) {
            previousCount = LogUtils.config.methodCount
            previousOffset = LogUtils.config.methodOffset
        }
        LogUtils.config.methodCount = methodCount
        LogUtils.config.methodOffset = methodOffset
        try {
            LogUtils.log(TAG, message())
        } finally {
            synchronized(LogUtils.config) {
                if (LogUtils.config.methodCount == methodCount && LogUtils.config.methodOffset == methodOffset) {
                    LogUtils.config.methodCount = previousCount
                    LogUtils.config.methodOffset = previousOffset
                }
            }
        }
    }

    /** Same as [log] without a throwable, passing [throwable] along with the message. */
    private inline fun log(throwable: Throwable, message: () -> String) {
        val methodCount = LogUtils.config.methodCount
        val methodOffset = LogUtils.config.methodOffset
        if (!LogUtils.config.isEnabled) return
        val previousCount: Int
        val previousOffset: Int
        synchronized(LogUtils.config) {
            previousCount = LogUtils.config.methodCount
            previousOffset = LogUtils.config.methodOffset
        }
        LogUtils.config.methodCount = methodCount
        LogUtils.config.methodOffset = methodOffset
        try {
            LogUtils.log(TAG, message(), throwable)
        } finally {
            synchronized(LogUtils.config) {
                if (LogUtils.config.methodCount == methodCount && LogUtils.config.methodOffset == methodOffset) {
                    LogUtils.config.methodCount = previousCount
                    LogUtils.config.methodOffset = previousOffset
                }
            }
        }
    }

    companion object {
        private const val TAG = "PickColorPen"
    }
}

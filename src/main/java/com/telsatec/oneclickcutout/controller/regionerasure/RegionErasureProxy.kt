/*
 * Turns drag positions into a live region-erase preview and commits it as a mask when the gesture
 * ends. The drag callbacks convert pointer positions to canvas coordinates and push them into a
 * conflated channel. collectTouchOffsets reads that channel under a MutatorMutex, clamps each
 * point to the rendered image and erases on a background dispatcher. It then hands each (offset,
 * bitmap) pair to updateResult on Main, which swaps the preview, pools the old bitmap and wakes
 * any waiter. commitMask waits briefly for the last point, builds an ALPHA_8 mask off the main
 * thread and applies it, while drawErase shows either the live layer or the preview.
 */
package com.telsatec.oneclickcutout.controller.regionerasure

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.compose.foundation.MutatorMutex
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.IntOffset
import com.ralbenex.eraser.Eraser
import com.google.android.renderscript.Toolkit
import com.telsatec.oneclickcutout.controller.erase.EraseProxy
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.roundToInt
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.onSuccess
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import unnamed.BitmapCacheItem
import unnamed.BitmapLayer
import unnamed.CanvasUtils2
import unnamed.CutoutRenderer
import unnamed.LogUtils2
import unnamed.StrokeStyle

class RegionErasureProxy(editor: CutoutRenderer, brush: StrokeStyle) : EraseProxy(editor, brush) {
    /**
     * While false, updateResult does not pool replaced previews, so the bitmap read by splitMask
     * on IO stays intact; invokeOnCompletion restores it even if the job fails or is cancelled.
     */
    private var canRecycle = true
    private val mutex = MutatorMutex()
    /**
     * CONFLATED keeps only the newest offset, so trySend never suspends and fast drags may skip
     * intermediate points.
     */
    private val positions = Channel<Offset>(Channel.CONFLATED)
    private var resultBitmap: Bitmap? = null
    /**
     * Last image pixel reported by updateResult; awaitPointErase compares against it to know
     * whether a point was already processed.
     */
    private var pendingOffset = IntOffset.Zero
    private var awaitedOffset = IntOffset.Zero
    /**
     * Only one waiter is held at a time, tied to awaitedOffset.
     */
    private var pendingContinuation: Continuation<Unit>? = null
    private var lastCanvasOffset = Offset.Zero
    private var erasing = false

    override fun onDragStart(change: PointerInputChange) {
        pendingDraw = true
        sendPosition(change)
    }

    override fun onDragMove(change: PointerInputChange) {
        sendPosition(change)
    }

    override fun onDragEnd(change: PointerInputChange) {
        pendingDraw = false
        sendPosition(change)
    }

    override fun onDetach() {
        super.onDetach()
        // 关闭通道, 这样可以尽快结束collectTouchOffsets的协程
        positions.close()
        updateResult(IntOffset.Zero, null)
    }

    override fun onGestureFinish() {
        if (erasing) {
            // An empty image discards the strokes instead of committing a mask.
            if (editor.isImageEmpty()) {
                strokes.clear()
            } else {
                commitMask()
            }
        }
    }

    override fun commitMask() {
        val bitmapLayer = editor.imageDrawProxy.layer as? BitmapLayer ?: return
        val sourceBitmap = bitmapLayer.bitmap ?: return
        editor.launchWithLoading(
            delayMillis = 500L
        ) {
            // Waits at most one second for the last touched pixel to be processed; on timeout it
            // continues with whatever preview exists.
            withTimeoutOrNull(1.seconds) {
                awaitPointErase(lastCanvasOffset)
            }
            // Without a preview nothing was erased, so the job ends without touching the mask.
            val bitmap = resultBitmap ?: return@launchWithLoading
            canRecycle = false
            val withContext = withContext(Dispatchers.IO) {
                val mask = editor.getDirtyBitmap(config = Bitmap.Config.ALPHA_8)
                // The source, the preview and the dirty ALPHA_8 mask go to splitMask; that mask is
                // what the block returns for applyMask.
                Toolkit.splitMask(sourceBitmap, bitmap, mask)
                canRecycle = true
                val create = BitmapCacheItem.createFromEditor(editor)
                editor.submitRequest(create)
                LogUtils2.e3("onSingleTouchEnd", "=======", create)
                mask
            }
            applyMask(withContext)
            strokes.clear()
        }.invokeOnCompletion {
            canRecycle = true
        }
    }

    /**
     * 等待上一次擦除执行完毕
     */
    private suspend fun awaitPointErase(offset: Offset) {
        // Runs on Main, like the collect in collectTouchOffsets, so pendingOffset and
        // pendingContinuation are only touched on one thread.
        withContext(Dispatchers.Main) {
            val imageWidth = editor.getImageWidth()
            val imageHeight = editor.getImageHeight()
            // Same rounding and clamping as the collector. For example, x = 120.4 on a
            // 100-pixel-wide image becomes 99, so the value can match what updateResult reports.
            val x = offset.x.roundToInt().coerceIn(0, imageWidth - 1)
            val y = offset.y.roundToInt().coerceIn(0, imageHeight - 1)
            val intOffset = IntOffset(x, y)
            if (intOffset == pendingOffset) {
                return@withContext
            }
            // Parks the continuation until updateResult reports awaitedOffset or the caller's
            // timeout cancels it.
            suspendCancellableCoroutine { continuation ->
                if (intOffset == pendingOffset) {
                    continuation.resume(Unit)
                } else {
                    LogUtils2.d3("awaitPointEraserComplete", "intOffset=${intOffset}")
                    awaitedOffset = intOffset
                    pendingContinuation = continuation
                }
            }
            pendingContinuation = null
        }
    }

    /**
     * 接收点,在图上进行点擦
     */
    suspend fun collectTouchOffsets() {
        withContext(Dispatchers.Main) {
            // (-1, -1) can never equal a clamped pixel, so no stale offset satisfies a waiter.
            updateResult(IntOffset(-1, -1), null)
            // The image is rendered once per collection. Each erase reads this original while
            // writing into a copy of the previous result, so erasures accumulate.
            val bitmap = editor.imageDrawProxy.renderToBitmap(false)
            if (bitmap == null) {
                LogUtils2.e3("inputBitmap is null")
                return@withContext
            }
            var eraseResult: Bitmap? = null
            LogUtils2.d3("collectTouchOffset start")
            // mutate cancels a previous collector still running under the same mutex.
            mutex.mutate {
                positions
                    .receiveAsFlow()
                    .map { offset ->
                        val x = offset.x.roundToInt().coerceIn(0, bitmap.width - 1)
                        val y = offset.y.roundToInt().coerceIn(0, bitmap.height - 1)
                        IntOffset(x, y)
                    }
                    .distinctUntilChanged()
                    .mapNotNull {
                        val brushRadius = brush.size / 2
                        // The brush radius is mapped through the transform snapshot into image
                        // pixels; if it rounds to 0, the point emits nothing.
                        val mapRadius = getTransform().getSnapshot().mapRadius(brushRadius)
                        val eraserRadius = mapRadius.roundToInt()
                        if (eraserRadius > 0) {
                            erasing = true
                            val elem = eraseResult ?: bitmap
                            val resultBitmap = elem.copyToRenderBitmap()
                            Eraser.magic(bitmap, resultBitmap, it.x, it.y, eraserRadius, true)
                            eraseResult = resultBitmap
                            return@mapNotNull it to resultBitmap
                        }
                        null
                    }
                    .flowOn(Dispatchers.Default)
                    .onCompletion {
                        LogUtils2.d3("collectTouchOffset onCompletion")
                    }
                    .collect { (offset, bitmap) ->
                        // 更新前一个
                        updateResult(offset, bitmap)
                    }
            }
        }
    }

    /**
     * 获取一张新bitmap并将原bitmap内容拷贝
     */
    private fun Bitmap.copyToRenderBitmap(): Bitmap? {
        // Takes a pool bitmap of the same size and config, or ARGB_8888 when the config is null,
        // and draws this bitmap into it.
        val result = editor.getCachedBitmap(width, height, config ?: Bitmap.Config.ARGB_8888)
        val canvas = CanvasUtils2.obtainCanvas()
        if (result != null) {
            canvas.setBitmap(result)
        }
        canvas.drawBitmap(this, 0F, 0F, null)
        CanvasUtils2.recycleCanvas(canvas)
        return result
    }

    private fun sendPosition(change: PointerInputChange) {
        val changePosition = toCanvasOffset(change.position)
        // lastCanvasOffset only advances when the send succeeds, so it stays unchanged after the
        // channel is closed.
        positions.trySend(changePosition).onSuccess {
            lastCanvasOffset = changePosition
        }
        // Screen position used by drawCursor, independent of the canvas offset.
        lastPosition = change.position
        invalidateEditor()
    }

    private fun updateResult(offset: IntOffset, bitmap: Bitmap?) {
        val oldBitmap = resultBitmap
        resultBitmap = bitmap
        // Only a live, mutable bitmap that is actually being replaced goes back to the pool, and
        // only while canRecycle is true.
        if (oldBitmap?.isRecycled != true &&
            oldBitmap?.isMutable == true &&
            oldBitmap != bitmap) {
            if (canRecycle) {
                editor.bitmapPool.put(oldBitmap)
            }
        }

        pendingOffset = offset
        // The waiter is resumed only when this exact offset was awaited; resume errors are
        // swallowed.
        pendingContinuation?.let {
            if (offset == awaitedOffset) {
                pendingContinuation = null
                try {
                    it.resume(Unit)
                } catch (e: Exception) {
                    // ignore
                }
            }
        }

        invalidateEditor()
    }

    /**
     * Moves the cursor without sending a point to erase.
     */
    fun updatePosition(change: PointerInputChange) {
        lastPosition = change.position
        invalidateEditor()
    }

    /**
     * 重置画笔
     */
    override fun resetFlags() {
        erasing = false
        super.resetFlags()
    }

    override fun DrawScope.drawErase(
        canvas: Canvas,
        paint: Paint,
        drawCanvasBitmap: Canvas.() -> Unit,
        drawCanvasBitmap1: (Canvas, Canvas.() -> Unit) -> Unit
    ) {
        // An empty image draws neither content nor cursor.
        if (editor.isImageEmpty()) {
            return
        }
        val result = resultBitmap
        // Before any erase result exists, the live layer is drawn with the view matrix.
        if (result == null) {
            drawCanvasBitmap1(canvas) {
                drawCanvasBitmap(canvas)
                getLayer().drawWithMatrix(canvas, getViewMatrix(), paint)
            }
            drawCursor()
            return
        }
        drawCanvasBitmap1(canvas) {
            drawCanvasBitmap(canvas)
            // 画擦除区域
            canvas.drawBitmap(result, getTransform(), paint)
        }
        drawCursor()
    }

    override fun DrawScope.drawCursor() {
        val scope = this
        val brushRadius = brush.size / 2
        val handleRadius = brushRadius / 5F
        // Without a touch position, the point is shifted down by blurRadius so the brush ring
        // lands on the view center.
        val position = lastPosition.takeIf { it.isSpecified } ?: scope.run {
            Offset(center.x, center.y + brush.blurRadius)
        }
        // The ring sits blurRadius above the finger. For example, a touch at (200, 300) with
        // blurRadius 40 centers it at (200, 260); a brush size of 50 gives ring radius 25 and fill
        // radius 5.
        val handlePosition = Offset(position.x, position.y - brush.blurRadius)
        scope.drawCircle(
            color = cursorColor.copy(alpha = 0.5F),
            radius = handleRadius,
            center = handlePosition,
            style = Fill
        )
        scope.drawCircle(
            color = cursorColor,
            radius = brushRadius,
            center = handlePosition,
            style = stroke
        )
        if (showHandle) {
            scope.drawCircle(Color.White, radius, position)
            scope.drawCircle(cursorColor, radius, position, style = stroke)
        }
    }
}

/*
 * MagicProcessor keeps one editable bitmap request in a state flow and turns each new request into
 * a rendered bitmap result for its collectors. Builder-style methods change the request with
 * compare-and-set updates. The lazily built responses pipeline takes each state value and, when a
 * processor hook is set, may rewrite an invalid request first. It conflates the requests, renders
 * them on Dispatchers.Default as auto-color or smooth-edge edits, and shares the results with a
 * replay of one. An optional Glide BitmapPool supplies output buffers, and releaseResponse gives
 * finished outputs back to it.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import androidx.annotation.CheckResult
import androidx.annotation.IntRange
import androidx.annotation.WorkerThread
import androidx.compose.ui.unit.IntOffset
import com.ralbenex.eraser.Eraser
import com.ralbenex.imagehelper.ImageHelperKit
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.google.android.renderscript.BlendingMode
import com.google.android.renderscript.Toolkit
import java.io.Closeable
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.shareIn
import unnamed.BitmapRequest.AutoColorRequest
import unnamed.BitmapRequest.SmoothEdgeRequest
import unnamed.Logger9.LogLevel

/**
 * The scope owns the shared response pipeline, and bitmapPool decides whether buffers come from a
 * pool or are freshly allocated.
 */
class MagicProcessor(
    scope: CoroutineScope,
    private val bitmapPool: BitmapPool? = null,
) : Closeable, Logger9 {

    /**
     * This is the starting state: no bitmap and threshold 0, with the same (-1, -1) position that
     * resetOffset restores.
     */
    private val emptyState = AutoColorRequest(null, IntOffset(-1, -1), 0)

    private val state = MutableStateFlow<BitmapRequest>(emptyState)

    /**
     * The pipeline is only built on first access. SharingStarted.Lazily starts it with the first
     * subscriber and keeps it running in scope, and replay = 1 gives late collectors the latest
     * result.
     */
    val responses: SharedFlow<Result3> by lazy {
        createResponseFlow(scope)
    }

    /**
     * The hook is consulted by RequestFilterCollector only for requests that fail isValid() and
     * are not yet enabled.
     */
    private var processor: (suspend (BitmapRequest) -> BitmapRequest)? = null

    fun setProcessor(block: suspend BitmapRequest.() -> BitmapRequest): MagicProcessor {
        processor = block
        return this
    }

    fun getState(): BitmapRequest = state.value

    /**
     * The state is private, so this public inline function reaches it through the public stateFlow
     * getter. The update lambda is re-run whenever another thread changed the value between the
     * read and compareAndSet, so it may run more than once.
     */
    inline fun updateState(update: (BitmapRequest) -> BitmapRequest): MagicProcessor {
        val flow = stateFlow
        while (true) {
            val prevValue = flow.value
            val nextValue = update(prevValue)
            if (flow.compareAndSet(prevValue, nextValue)) {
                return this
            }
        }
    }

    /**
     * Each attempt compares against the value just read, so this retries until the request is
     * stored, however the state changes concurrently.
     */
    fun setState(request: BitmapRequest): MagicProcessor {
        while (true) {
            if (state.compareAndSet(state.value, request)) {
                return this
            }
        }
    }

    /**
     * The result is always an AutoColorRequest from getAutoRequest(). The threshold is clamped, so
     * 300 becomes 255 and -5 becomes 0.
     */
    fun withThreshold(@IntRange(0, 255) threshold: Int): MagicProcessor = updateState {
        it.getAutoRequest().copy(threshold = threshold.coerceIn(0, 255))
    }

    /**
     * An auto-color request is wrapped as the base of a new SmoothEdgeRequest, while an existing
     * smooth-edge request only changes its level. The level is clamped, so 12 becomes 10.
     */
    fun withLevel(@IntRange(0, 10) level: Int): MagicProcessor = updateState {
        when (it) {
            is AutoColorRequest -> SmoothEdgeRequest(null, level = level.coerceIn(0, 10), it)
            is SmoothEdgeRequest -> it.copy(level = level.coerceIn(0, 10))
        }
    }

    fun withOffset(offsetValue: IntOffset): MagicProcessor = updateState {
        it.getAutoRequest().copy(position = offsetValue)
    }

    fun withBitmap(inputBitmap: Bitmap): MagicProcessor = updateState {
        it.getAutoRequest().copy(bitmap = inputBitmap)
    }

    /**
     * Clears the bitmap and returns the position to (-1, -1), keeping the threshold.
     */
    fun resetOffset(): MagicProcessor = updateState {
        it.getAutoRequest().copy(bitmap = null, position = IntOffset(-1, -1))
    }

    fun reset(): MagicProcessor = updateState {
        it.getAutoRequest().copy(bitmap = null)
    }

    private var logger: Logger9? = null

    override fun close() = Unit

    fun setLogger(logger: Logger9): MagicProcessor {
        this.logger = logger
        return this
    }

    /**
     * Reports Debug when no logger is set, and assignments are dropped in that case.
     */
    override var level: LogLevel
        get() = logger?.level ?: LogLevel.Debug
        set(value) {
            logger?.level = value
        }

    override fun log(tag: String, level: Logger9.LogLevel, message: String?, throwable: Throwable?) {
        logger?.log(tag, level, message, throwable)
    }

    private fun log(level: LogLevel, message: String?, throwable: Throwable? = null) {
        logger?.log(TAG, level, message, throwable)
    }

    // The message is only built when the logger accepts this level
    private fun logLazy(level: LogLevel, throwable: Throwable? = null, message: () -> String) {
        val logger = this.logger
        if (logger != null && logger.level <= level) {
            logger.log(TAG, level, message(), throwable)
        }
    }

    private fun Bitmap.describe(): String = "Bitmap@${hashCode()}(${width}x${height}, $config)"


    internal companion object {
        const val TAG = "MagicProcessor"

        /**
         * Requests flow from the state through the filter collector, then conflate() so only the
         * newest request waits while a render runs, then processRequest. flowOn moves all of that
         * upstream work to Dispatchers.Default.
         */
        private fun MagicProcessor.createResponseFlow(scope: CoroutineScope) =
            ProcessedResponseFlow(ConflatedRequestFlow(stateFlow, this@createResponseFlow).conflate(), this@createResponseFlow)
                .flowOn(Dispatchers.Default)
                .shareIn(scope, SharingStarted.Lazily, replay = 1)

        /**
         * Anti-aliasing and bitmap filtering smooth the result when scaleBitmap draws a bitmap at
         * a new size.
         */
        private fun createPaint(): Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    }

    val stateFlow get() = state

    /**
     * Without a pool, the copy is mutable and keeps the source config, or uses ARGB_8888 when the
     * config is null. With a pool, the buffer comes from getDirty and may hold old pixels, but the
     * SRC blend overwrites them with the source.
     */
    fun copyBitmap(bitmap: Bitmap): Bitmap {
        if (bitmapPool == null) {
            return bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, true)
        }
        val destination = obtainBitmap(bitmap.width, bitmap.height)
        Toolkit.blend(BlendingMode.SRC, bitmap, destination)
        return destination
    }

    private fun releaseBitmap(bitmap: Bitmap) {
        // Only live, mutable bitmaps go back to the pool. If put throws, the error is logged and
        // the bitmap is not recycled; without a pool, or for any other bitmap, it is recycled.
        if (bitmapPool != null && !bitmap.isRecycled && bitmap.isMutable) {
            try {
                bitmapPool.put(bitmap)
            } catch (e: Exception) {
                logLazy(Logger9.LogLevel.Error, e) { "Failed to recycle bitmap to pool: ${bitmap.describe()}" }
            }
            return
        }
        bitmap.recycle()
    }

    fun scaleBitmap(
        srcBitmap: Bitmap, targetWidth: Int, targetHeight: Int
    ): Bitmap {

        // Returns the same instance when no scaling is needed, so callers may get their own bitmap
        // back.
        if (srcBitmap.width == targetWidth && srcBitmap.height == targetHeight) {
            return srcBitmap
        }

        if (bitmapPool == null) {
            return Bitmap.createScaledBitmap(
                srcBitmap, targetWidth, targetHeight, true
            )
        }

        val destBitmap = obtainBitmap(targetWidth, targetHeight)
        // Pooled buffers are dirty, and drawing a bitmap with transparency would blend over
        // leftover pixels, so the buffer is cleared first.
        destBitmap.eraseColor(Color.TRANSPARENT)
        val canvas = CanvasPool.obtainCanvas().apply { setBitmap(destBitmap) }

        canvas.drawBitmap(
            srcBitmap, null, Rect(0, 0, targetWidth, targetHeight), paint
        )

        // The canvas goes back to CanvasPool once drawing is done.
        CanvasPool.recycleCanvas(canvas)

        return destBitmap
    }

    private val paint by lazy {
        createPaint()
    }

    fun obtainBitmap(width: Int, height: Int): Bitmap {
        // getDirty's contents are undefined, so callers must overwrite every pixel. Falls back to
        // a fresh ARGB_8888 bitmap when there is no pool or the pool returns null.
        return bitmapPool?.getDirty(width, height, Bitmap.Config.ARGB_8888) ?: Bitmap.createBitmap(
            width, height, Bitmap.Config.ARGB_8888
        )
    }

    /**
     * Passed to logLazy as its message lambda, so the text is built only when Warn is logged.
     */
    private object VerificationFailureMessage : () -> String {
        override fun invoke(): String = "Request verification failed, invoking failure callback"
    }

    /**
     * The current state is re-read for each response and compared with ==. If the state changes
     * while waiting, this waits for the newer request's result instead.
     */
    suspend fun awaitCurrentResponse(): Result3 {
        return responses.first {
            it.request == stateFlow.value
        }
    }

    suspend fun collectResponses(collector: FlowCollector<Result3>) {
        responses.collect(collector)
    }

    fun applyAutoColor(request: AutoColorRequest): Bitmap {
        val inputBitmap = request.getInputBitmap()
        val positionOffset = request.position
        val thresholdValue = request.threshold

        if (inputBitmap == null || inputBitmap.isRecycled) {
            Preconditions3.warn("Input bitmap is null or recycled")
        }
        if (!request.isValid()) {
            Preconditions3.warn("Request verification failed: input is null or recycled, position is out of bounds, or threshold is out of range")
        }
        // A threshold of 0 returns the input instance itself, which releaseResponse later declines
        // to pool.
        if (thresholdValue == 0) {
            return inputBitmap
        }

        // Eraser.autoColor receives the input and a separate copy, along with the position and
        // threshold.
        val outputBitmap = copyBitmap(inputBitmap)

        Eraser.autoColor(
            inputBitmap,
            outputBitmap,
            positionOffset.x,
            positionOffset.y,
            thresholdValue,
            true
        )

        return outputBitmap
    }

    fun applyLevel(request: SmoothEdgeRequest): Bitmap {
        val inputBitmap = request.getInputBitmap()
        val levelValue = request.level

        if (inputBitmap == null || inputBitmap.isRecycled) {
            Preconditions3.warn("Input bitmap is null or recycled")
        }
        if (!request.isValid()) {
            Preconditions3.warn("Request verification failed: input is null or recycled, or level is out of range")
        }
        // Level 0 returns the input unchanged, as threshold 0 does in applyAutoColor.
        if (levelValue == 0) {
            return inputBitmap
        }

        // This pooled buffer may be dirty and is filled by erode.
        val outputBitmap = obtainBitmap(inputBitmap.width, inputBitmap.height)

        ImageHelperKit.INSTANCE.erode(inputBitmap, outputBitmap, levelValue)
        // The SRC_IN blend replaces the eroded output with the input's colors, weighted by the
        // eroded alpha, so the edge is trimmed while the original colors are kept.
        Toolkit.blend(BlendingMode.SRC_IN, inputBitmap, outputBitmap)

        return outputBitmap
    }

    /**
     * The empty check comes first, so an empty request of either type yields its own input. A when
     * without a subject needs the else branch to compile.
     */
    @WorkerThread
    fun renderRequest(request: BitmapRequest): Bitmap = when {
        // default (empty) state, just return input bitmap
        request.isEmpty() -> request.getInputBitmap() ?: Preconditions3.warn("Input bitmap is null")

        request is AutoColorRequest -> applyAutoColor(request)
        request is SmoothEdgeRequest -> applyLevel(request)
        else -> throw NoWhenBranchMatchedException()
    }


    /**
     * Any Exception becomes a Failure carrying the request. The Debug timing line is logged for
     * failures too. Successful outputs should be handed back through releaseResponse.
     */
    @WorkerThread
    @CheckResult
    fun processRequest(request: BitmapRequest) = request.run {
        val startTimeMillis = System.currentTimeMillis()

        val result = try {
            val response = renderRequest(this)
            Result3.Success(this, response)
        } catch (error: Exception) {
            logLazy(Logger9.LogLevel.Error, error) { "Failed to process request: $request" }
            Result3.Failure(this, error)
        }

        logLazy(Logger9.LogLevel.Debug) {
            "Processed request: $request in ${System.currentTimeMillis() - startTimeMillis}ms"
        }

        result
    }

    /**
     * A request is replaced by processor(value).enable() only when a hook is set, the request is
     * invalid, and it is not enabled yet. Enabled output is not sent to the hook again, and every
     * other request passes through unchanged.
     */
    private class RequestFilterCollector(
        private val collector: kotlinx.coroutines.flow.FlowCollector<BitmapRequest>,
        private val magicProcessor: MagicProcessor
    ) : kotlinx.coroutines.flow.FlowCollector<BitmapRequest> {

        override suspend fun emit(value: BitmapRequest) {
            collector.emit(magicProcessor.run {
                processor?.takeIf {
                    !value.isValid() && !value.isEnabled
                }?.let {
                    logLazy(Logger9.LogLevel.Warn, message = VerificationFailureMessage)
                    it(value).enable()
                } ?: value
            })
        }
    }

    private class ResponseEmitCollector(
        private val collector: kotlinx.coroutines.flow.FlowCollector<Result3>,
        private val magicProcessor: MagicProcessor,
    ) : kotlinx.coroutines.flow.FlowCollector<BitmapRequest> {

        /**
         * Rendering runs inside emit, so each request is fully processed before the next is
         * pulled.
         */
        override suspend fun emit(value: BitmapRequest) = magicProcessor.run {
            collector.emit(processRequest(value))
        }
    }

    /**
     * Maps the request flow to Result3 values by wrapping each downstream collector in a
     * ResponseEmitCollector.
     */
    private class ProcessedResponseFlow(
        private val flow: Flow<BitmapRequest>, private val magicProcessor: MagicProcessor,
    ) : Flow<Result3> {
        override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Result3>) {
            flow.collect(
                ResponseEmitCollector(
                    collector,
                    magicProcessor
                )
            )
        }
    }

    /**
     * Runs [block] on the bitmap and a copy of it, downscaling first when the bitmap has more
     * than [maxSize] pixels and scaling the copy back to the original size afterwards.
     */
    fun <T> processScaled(
        maxSize: Int, srcBitmap: Bitmap, block: (Bitmap, Bitmap) -> T
    ): Pair<T, Bitmap> {
        val originalSize = srcBitmap.width * srcBitmap.height
        // Small inputs are processed at full size: block gets the source and a copy, and the copy
        // is returned for the caller to own.
        if (originalSize <= maxSize) {

            val dstBitmap = copyBitmap(srcBitmap)

            return block(srcBitmap, dstBitmap) to dstBitmap
        } else {
            // Taking the square root of the area ratio makes the new area about maxSize. For
            // example, 4000x3000 with maxSize 3,000,000 gives a scale of 0.5 and a 2000x1500
            // bitmap. coerceAtLeast(1) keeps both sides nonzero.
            val scale = sqrt(maxSize.toFloat() / originalSize)
            val dstBitmapScaled = scaleBitmap(
                srcBitmap, (srcBitmap.width * scale).toInt().coerceAtLeast(1),
                (srcBitmap.height * scale).toInt().coerceAtLeast(1)
            )

            val bitmapCopied = copyBitmap(dstBitmapScaled)


            try {
                // The copy is scaled back up before the finally block runs, so both intermediate
                // bitmaps can be released afterwards.
                return block(dstBitmapScaled, bitmapCopied) to scaleBitmap(bitmapCopied, srcBitmap.width, srcBitmap.height)
            } finally {
                releaseBitmap(dstBitmapScaled)
                releaseBitmap(bitmapCopied)
            }
        }
    }

    /**
     * Only Success outputs that are live, mutable and not the request's own input go back to the
     * pool. Without a pool nothing is released or recycled.
     */
    fun releaseResponse(result: Result3) = apply {
        if (result is Result3.Success) {
            val bitmap = result.output
            if (bitmap.isRecycled || !bitmap.isMutable) {
                log(Logger9.LogLevel.Warn, "Bitmap is recycled or not mutable, skipping release")
                return@apply
            }
            if (result.request.getInputBitmap() === bitmap) {
                log(Logger9.LogLevel.Warn, "Response bitmap is the same as input, skipping release")
                return@apply
            }
            if (bitmapPool != null) {
                logLazy(Logger9.LogLevel.Debug) { "Releasing bitmap to pool: ${bitmap.describe()}" }
                try {
                    bitmapPool.put(bitmap)
                } catch (e: Exception) {
                    logLazy(Logger9.LogLevel.Error, e) { "Failed to release bitmap to pool: ${bitmap.describe()}" }
                }
            } else {
                log(Logger9.LogLevel.Debug, "Bitmap pool is null, cannot release bitmap")
            }
        } else {
            log(Logger9.LogLevel.Info, "Response is not a Success type, skipping release")
        }
    }

    /**
     * Conflation itself comes from the conflate() call in createResponseFlow; this wrapper only
     * passes each request through RequestFilterCollector.
     */
    private class ConflatedRequestFlow(
        private val flow: Flow<BitmapRequest>, private val magicProcessor: MagicProcessor,
    ) : Flow<BitmapRequest> {
        override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<BitmapRequest>) {
            flow.collect(
                RequestFilterCollector(
                    collector,
                    magicProcessor
                )
            )
        }
    }
}

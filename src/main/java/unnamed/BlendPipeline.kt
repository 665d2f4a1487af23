package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.SparseArray
import androidx.annotation.AnyThread
import androidx.core.util.keyIterator
import com.ralbenex.glesproc.GlesProc
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlin.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext

/**
 * A pipeline for blending images using Poisson blending
 * @property enabledFlow The state flow indicating if the pipeline is enabled
 * @property mixedModeFlow The state flow holding the current mixed mode
 * @property backgroundBitmapFlow The state flow for the background bitmap
 * @property foregroundBitmapFlow The state flow for the foreground bitmap
 * @property backgroundTransformFlow The state flow for the background transform
 * @property foregroundTransformFlow The state flow for the foreground transform
 * @property backgroundEventFlow The flow of background bitmap and transform events
 * @property foregroundEventFlow The flow of foreground bitmap and transform events
 */
class BlendPipeline(private val state: FlowState = FlowState()){

    private val enabledFlow = state.enabledFlow
    private var mixedModeFlow = state.mixedModeFlow
    private val backgroundBitmapFlow = state.backgroundBitmapFlow
    private val foregroundBitmapFlow = state.foregroundBitmapFlow
    private val backgroundTransformFlow = state.backgroundTransformableEventFlow
    private val foregroundTransformFlow = state.foregroundTransformableEventFlow
    private val backgroundEventFlow = state.backgroundEventFlow
    private val foregroundEventFlow = state.foregroundEventFlow

    private var mixedMode= false
    private var backgroundEnabled = false
    private var lastResult: PoissonResult? = null
    private var bitmapPool: BitmapPool2? = null
    /**
     * Pixel cap of 640,000 above which clips are downscaled before blending.
     */
    private val maxPixels = 800 * 800
    /**
     * Sets the mixed mode flag used while clipping the foreground
     * @param enabled Whether the mixed mode is enabled
     */
    fun setMixedMode(enabled: Boolean) : BlendPipeline{
        mixedMode = enabled
        return this
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class BlendFlags {
        companion object {
            const val FLAG_1 = 1
            const val FLAG_2 = 2
            const val FLAG_4 = 4
            const val FLAG_8 = 8
            const val FLAG_16 = 16
        }
    }

    /**
     * Disables the blend pipeline
     */
    fun disable() {
        enabledFlow.value = false
    }

    /**
     * Enables the blend pipeline
     */
    fun enable() {
        enabledFlow.value = true
    }

    /**
     * Sets whether the pipeline is enabled or disabled
     * @param enabled Whether the pipeline should be enabled; true for enabled, false for disabled
     */
    fun setEnabled(enabled: Boolean) {
        enabledFlow.value = enabled
    }

    /**
     * Sets the mixed mode value for the pipeline
     * @param value The new mixed mode value to be set
     */
    fun setMixedModeValue(value: Int) : BlendPipeline {
        mixedModeFlow.value = value
        return this
    }

    fun setBitmapPool(pool: BitmapPool2?) {
        this.bitmapPool = pool
    }

    /**
     * Sets the background bitmap for the pipeline
     * @param bitmap The new background bitmap to be set
     */
    fun setBackgroundBitmap(bitmap: BitmapSource?) : BlendPipeline {
        backgroundBitmapFlow.value = bitmap
        return this
    }

    /**
     * Sets the background bitmap for the pipeline
     * @param bitmap The new background bitmap to be set
     */
    fun setBackgroundBitmap(bitmap: Bitmap?) : BlendPipeline {
        val bitmapTmp = bitmap?.let { DefaultBitmap(it) }?.getBitmap()
        setBackgroundBitmap(bitmapTmp?.let { DefaultBitmap(it) })
        return this
    }

    /**
     * Sets the foreground bitmap for the pipeline
     * @param bitmap The new foreground bitmap to be set
     */
    fun setForegroundBitmap(bitmap: BitmapSource?) : BlendPipeline {
        foregroundBitmapFlow.value = bitmap
        return this
    }

    /**
     * Sets the foreground bitmap for the pipeline
     * @param bitmap The new foreground bitmap to be set
     */
    fun setForegroundBitmap(bitmap: Bitmap?) : BlendPipeline  {
        val bitmapTmp = bitmap?.let { DefaultBitmap(it) }?.getBitmap()
        setForegroundBitmap(bitmapTmp?.let { DefaultBitmap(it) })
        return this
    }

    /**
     * Sets the background transform for the pipeline
     * @param transform The new background transform to be set
     */
    fun setBackgroundTransform(transform: MatrixBuilder) : BlendPipeline {
        backgroundTransformFlow.value = transform
        return this
    }

    /**
     * Sets the foreground transform for the pipeline
     * @param transform The new foreground transform to be set
     */
    fun setForegroundTransform(transform: MatrixBuilder) : BlendPipeline {
        foregroundTransformFlow.value = transform
        return this
    }

    /**
     * Disables the background layer of the pipeline
     */
    fun disableBackground(): BlendPipeline {
        backgroundEnabled = false
        return this
    }

    /**
     * Enables the background layer of the pipeline
     */
    fun enableBackground(): BlendPipeline {
        backgroundEnabled = true
        return this
    }

    /**
     * Creates a pipeline that shares the selected flows with this one and gets fresh flows for the others.
     * Returns this pipeline when every flow is shared.
     */
    fun derive(
        shareEnabled: Boolean = false,
        shareBackgroundBitmap: Boolean = false,
        shareForegroundBitmap: Boolean = false,
        shareBackgroundTransform: Boolean = false,
        shareForegroundTransform: Boolean = false,
        pool: BitmapPool2? = bitmapPool
    ): BlendPipeline {
        if (shareEnabled && shareBackgroundBitmap && shareForegroundBitmap && shareBackgroundTransform && shareForegroundTransform) {
            return this
        }
        // A fresh enabled flow starts true, unlike the FlowState default of false. mixedModeFlow
        // is always shared. The new pipeline starts with mixedMode and backgroundEnabled false.
        val withEnabled = if (!shareEnabled) state.copy(enabledFlow = MutableStateFlow(true)) else state
        val withBackgroundBitmap = if (!shareBackgroundBitmap) withEnabled.copy(backgroundBitmapFlow = MutableStateFlow(null)) else withEnabled
        val withForegroundBitmap = if (!shareForegroundBitmap) withBackgroundBitmap.copy(foregroundBitmapFlow = MutableStateFlow(null)) else withBackgroundBitmap
        val withBackgroundTransform = if (!shareBackgroundTransform) {
            withForegroundBitmap.copy(backgroundTransformableEventFlow = MutableStateFlow(NoTransformableEvent.INSTANCE))
        } else {
            withForegroundBitmap
        }
        val withForegroundTransform = if (!shareForegroundTransform) {
            withBackgroundTransform.copy(foregroundTransformableEventFlow = MutableStateFlow(NoTransformableEvent.INSTANCE))
        } else {
            withBackgroundTransform
        }
        // The event flows are rebuilt whenever one of their sources was replaced
        val withBackgroundEvent = if (!shareBackgroundBitmap || !shareBackgroundTransform) {
            // copy() passes the current property values and does not re-evaluate the defaults.
            // Without rebuilding, the event flows would still combine this pipeline's source
            // flows.
            withForegroundTransform.copy(
                backgroundEventFlow = withForegroundTransform.backgroundBitmapFlow.combine(withForegroundTransform.backgroundTransformableEventFlow) { b, c ->
                    b?.let { BitmapTransformableEvent(it, c) }
                }
            )
        } else {
            withForegroundTransform
        }
        val withForegroundEvent = if (!shareForegroundBitmap || !shareForegroundTransform) {
            withBackgroundEvent.copy(
                foregroundEventFlow = withBackgroundEvent.foregroundBitmapFlow.combine(withBackgroundEvent.foregroundTransformableEventFlow) { f, c ->
                    f?.let { BitmapTransformableEvent(it, c) }
                }
            )
        } else {
            withBackgroundEvent
        }
        val pipeline = BlendPipeline(withForegroundEvent)
        pipeline.setBitmapPool(pool)
        return pipeline
    }

    /**
     * 合并成一个混合流程，包含所有的状态
     */

    data class FlowState(
        val enabledFlow: MutableStateFlow<Boolean> = MutableStateFlow(false),
        var mixedModeFlow: MutableStateFlow<Int> = MutableStateFlow(0),
        val backgroundBitmapFlow: MutableStateFlow<BitmapSource?> = MutableStateFlow(null),
        val foregroundBitmapFlow: MutableStateFlow<BitmapSource?> = MutableStateFlow(null),
        val backgroundTransformableEventFlow: MutableStateFlow<MatrixBuilder> = MutableStateFlow(NoTransformableEvent.INSTANCE),
        val foregroundTransformableEventFlow: MutableStateFlow<MatrixBuilder> = MutableStateFlow(NoTransformableEvent.INSTANCE),
        val backgroundEventFlow: Flow<BitmapTransformableEvent?> = backgroundBitmapFlow.combine(backgroundTransformableEventFlow){b,c->
            (b?.let { BitmapTransformableEvent(it,c) })
        },
        val foregroundEventFlow: Flow<BitmapTransformableEvent?> = foregroundBitmapFlow.combine(foregroundTransformableEventFlow){f,c->
            (f?.let { BitmapTransformableEvent(it,c) })
        },
    )


    @Retention(AnnotationRetention.SOURCE)
    annotation class BlendMode2 {
        companion object {
            const val MODE_UNSPECIFIED = -1
            const val MODE_NONE = 0
            const val MODE_MIXED = 1
            const val MODE_FULL = 2
        }
    }

    companion object {
        const val DEBUG = false
    }

    /**
     * The SparseArray itself is the lock for scheduling, cancelling and draining tasks.
     */
    private val pendingTasks by lazy { SparseArray<suspend () -> Unit>() }

    /**
     * Schedules a task with the given ID and provides a suspendable operation.
     *
     * @param id The unique identifier for the task.
     * @param schedule A suspendable lambda function that defines the task's operation.
     */
    fun scheduleTask(id: Int, schedule: suspend () -> Unit) {
        synchronized(pendingTasks) {
            cancelTask(id)
            // SparseArray.put replaces any task already stored under this id, so at most one task
            // per id stays pending.
            pendingTasks.put(id, schedule)
        }
    }

    /**
     * Cancels a pending task with the given ID.
     *
     * @param id The unique identifier of the task to be cancelled.
     */
    fun cancelTask(id: Int) {
        synchronized(pendingTasks) {
            // If there are no pending tasks, return immediately.
            if (pendingTasks.size() == 0) {
                return@synchronized
            }
            // Look for the id among the keys whose bits are all contained in the id.
            val tasks = pendingTasks.keyIterator().asSequence().filter { !id.lacksFlags(it) }.toList()
            if (tasks.contains(id).not()) {
                return@synchronized
            }
            pendingTasks.remove(id)
        }
    }

    /**
     * Executes all pending tasks.
     *
     * It synchronizes access to the pending tasks list to ensure thread safety.
     */
    suspend fun runPendingTasks() {
        // 1. Synchronize access to the pending tasks list to ensure thread safety.
        val tasks = synchronized(pendingTasks) {
            // 2. If there are no pending tasks, return an empty list.
            if (pendingTasks.size() == 0) {
                return@synchronized emptyList<suspend () -> Unit>()
            }

            // 3. Retrieve all non-null values from the pending tasks list.
            val result = (0 until pendingTasks.size()).mapNotNull { pendingTasks.valueAt(it) }.toList()

            // 4. Clear the pending tasks list.
            pendingTasks.clear()

            // 5. Return the list of valid tasks that were retrieved.
            return@synchronized result
        }

        // 6. Execute each task in the tasks list.
        for (task in tasks) {
            // Tasks run outside the lock because they may suspend. Tasks scheduled while these run
            // wait for the next call. They run in ascending id order, since SparseArray keeps its
            // keys sorted.
            task()
        }
    }


    /**
     * Calculates the angle between two points in a 2D space.
     *
     * @param y The y-coordinate of the second point.
     * @param x The x-coordinate of the second point.
     * @return The angle in radians between the origin and the point (x, y).
     */
    fun computeAngle(y: Float, x: Float): Float{
        return atan2(y, x)
    }


    /**
     * Blends two images together using a transformation and mixed mode settings.
     *
     * @param transformableEvent The event containing the images and transformations.
     * @return The resulting blended image.
     */
    fun blendImages(transformableEvent: PoissonMixEvent): BitmapSource {
        // 获取前景和背景的变换和边界
        val backgroundMatrixWrapper = transformableEvent.backgroundTransformableEvent
        val backgroundBounds = transformableEvent.backgroundBitmap
        val foregroundMatrixWrapper = transformableEvent.foregroundTransformableEvent
        val foregroundBounds = transformableEvent.foregroundBitmap

        val backgroundMatrix = backgroundMatrixWrapper.buildMatrix(backgroundBounds.width, backgroundBounds.height)
        val foregroundMatrix = foregroundMatrixWrapper.buildMatrix(foregroundBounds.width, foregroundBounds.height)
        // 计算前景的总变换矩阵：背景矩阵的逆矩阵再前乘前景矩阵
        val foregroundMatrixFinal = Matrix().apply {
            // foregroundMatrixFinal = inverse(background) x foreground, which maps foreground
            // bitmap pixels into background bitmap pixels. A background matrix without an inverse
            // cannot be undone, so placement fails.
            if (backgroundMatrix.invert(this)) {
                this.preConcat(foregroundMatrix)
            }else{
                CoroutineErrors.fail("backgroundMatrix is not invertible")
            }
        }
        // 以背景图片为基准，计算出前景图片的大小和主体在背景图像中的边界
        if (backgroundEnabled) {
            // Only the region the transformed foreground covers is blended, not the whole
            // background.
            val foregroundRectF = foregroundBounds.rectF()
            // 在背景边界的坐标系中，计算出前景的主体边界
            RectF().apply {
                foregroundMatrixFinal.mapRect(this, foregroundRectF)
            }.let {f->Rect().apply { f.round(this) }}
                .let {backgroundRect ->
                    // 检查前景与背景是否相交
                    if(!backgroundRect.intersect(backgroundBounds.getRect())) {
                        CoroutineErrors.fail("foregroundBitmap is not intersect with backgroundBitmap")
                    }
                    if(backgroundRect.isEmpty){
                        CoroutineErrors.fail("foregroundBitmap is not intersect with backgroundBitmap")
                    }
                    Logger3.log("backgroundRect:$backgroundRect foregroundRectF:$foregroundRectF")
                    // 拷贝获取背景图
                    val (clipBackground, needRecycleClipBackground) = copyDownscaled(backgroundBounds, backgroundRect)
                    // 以backgroundBitmap 表示的坐标系，将foregroundBitmap 转化为新的clipForeground（大小、变换矩阵）
                    foregroundMatrixFinal.postTranslate(-backgroundRect.left.toFloat(), -backgroundRect.top.toFloat())
                    // 将前景图转换为新的图片
                    var (clipForeground, needRecycleClipForeground) = transformBitmap(foregroundBounds, foregroundMatrixFinal, backgroundRect.width(), backgroundRect.height())
                    if(mixedMode) {
                        val (clipForeground_s2, needRecycleClipForeground_s) = transformBitmap(foregroundBounds, foregroundMatrixFinal,  backgroundRect.width(), backgroundRect.height())
                        // The first clip goes back to the pool before being replaced, so only one
                        // foreground clip is held.
                        if(needRecycleClipForeground) bitmapPool?.put(clipForeground)
                        clipForeground = clipForeground_s2
                        needRecycleClipForeground = needRecycleClipForeground_s
                    }
                    logAtCallSite { Logger3.log(foregroundMatrixFinal) }
                    val checkNeedResize = {
                        backgroundRect.width() * backgroundRect.height() > maxPixels
                    }
                    logAtCallSite {
                        Logger3.log("clipBackground:$clipBackground clipForeground:$clipForeground",
                            checkNeedResize(),
                            clipBackground,
                            clipForeground)
                    }

                    val result = copyBitmap(clipBackground)
                    // Angle 0, scale 1 and zero offsets, because the foreground was already drawn
                    // into the clip's coordinates at the clip's size.
                    poissonBlend(transformableEvent.mixedMode, result, clipBackground, clipForeground, 0f, 1f, 0f, 0f)
                    // Only bitmaps flagged as pooled go back to the pool; unflagged ones may be
                    // the source's own bitmap. result is not returned here because it is handed
                    // out in the layer.
                    if(needRecycleClipBackground) bitmapPool?.put(clipBackground)
                    if(needRecycleClipForeground) bitmapPool?.put(clipForeground)
                    // The four margins place the result back inside the full background. The last
                    // two values are the region's full size, which is larger than result when the
                    // region was downscaled.
                    return BitmapLayer2(
                        result,
                        backgroundRect.left,
                        backgroundRect.top,
                        backgroundBounds.width - backgroundRect.right,
                        backgroundBounds.height - backgroundRect.bottom,
                        backgroundRect.width(),
                        backgroundRect.height()
                    )
                }
        }else{
            // 使用完整的背景图和前景图
            val testA = backgroundBounds.toBitmap()
            val testB = foregroundBounds.toBitmap()
            // testC is a mutable copy that receives the blend; testA and testB are its inputs.
            val testC = testA.copy(Bitmap.Config.ARGB_8888, true)
            // 将前景图的对角点映射到背景坐标系
            val poissonR = floatArrayOf(0f, 0f, testB.width.toFloat(), testB.height.toFloat()).also {
                foregroundMatrixFinal.mapPoints(it)
            }

            // Rotation is the angle of the mapped diagonal minus that of the untransformed
            // diagonal. Scale is the ratio of their lengths. Example: a 200x100 foreground scaled
            // by 2 maps its diagonal to (400, 200), giving angle 0 and scale 2.
            val angle = computeAngle(poissonR[3] - poissonR[1], poissonR[2] - poissonR[0]) -computeAngle(testB.height.toFloat(), testB.width.toFloat())
            val scale = hypot(poissonR[2] - poissonR[0], poissonR[3] - poissonR[1]) / hypot(testB.width.toFloat(), testB.height.toFloat())
            // Offset of the mapped foreground centre from the background centre; both halves use
            // integer division. Example: background 1000 wide, foreground 200 wide, mapped centre
            // x 600: 600 - 100 - 400 = 100.
            val offsetX = (poissonR[0] + poissonR[2]) / 2 - testB.width / 2 - (testA.width - testB.width) / 2
            val offsetY = (poissonR[1] + poissonR[3]) / 2 - testB.height / 2 - (testA.height - testB.height) / 2
            //采用绝对变换
            poissonBlend(transformableEvent.mixedMode, testC, testA, testB, angle, scale, offsetX, offsetY)
            return DefaultBitmap(testC)
        }
    }

    /**
     * Copies the [rect] region of [source], downscaled when it exceeds [maxPixels].
     * @return the bitmap and whether it was taken from the bitmap pool.
     */
    private fun copyDownscaled(source: BitmapSource, rect: Rect): Pair<Bitmap, Boolean> {
        val pool = bitmapPool
        return if(rect.width() * rect.height()>maxPixels) {
            // Both sides shrink by the same factor, so the area falls to about maxPixels. Example:
            // a 1600x1200 rect gives a scale of about 0.577 and a 924x693 copy, which rounding
            // leaves at 640,332, just above the cap.
            val scale = sqrt((maxPixels / (rect.width() * rect.height()).toFloat()))
            val width = (rect.width()*scale).roundToInt()
            val height = (rect.height() * scale).roundToInt()
            val cache = pool?.get(width, height, Bitmap.Config.ARGB_8888) ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            drawRegion(source, rect, Rect(0, 0, width, height),cache) to (pool!=null)
        } else
            if(source is DefaultBitmap) {
                // A region covering the whole bitmap returns the source bitmap itself, flagged
                // false, so it is never put in the pool.
                if(rect.left == 0 && rect.top == 0 && rect.right == source.width && rect.bottom == source.height) {
                    source.toBitmap() to false
                } else {
                    if(pool == null) {
                        source.crop(rect) to false
                    } else {
                        val copy = pool.get(rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
                        drawBitmap2(source.toBitmap(), rect, Rect(0, 0, rect.width(), rect.height()), copy) to true
                    }
                }
            }
            else {
                if(pool == null) {
                    source.crop(rect) to false
                } else {
                    val copy = pool.get(rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
                    drawRegion(source, rect, Rect(0, 0, rect.width(), rect.height()), copy) to true
                }
            }
    }

    /**
     * Transforms a bitmap source using a matrix and returns the resulting bitmap.
     *
     * @param source The input bitmap source to be transformed.
     * @param matrix The transformation matrix to apply to the source.
     * @param width The desired width of the resulting bitmap.
     * @param height The desired height of the resulting bitmap.
     * @return A Pair containing the transformed bitmap and a boolean flag indicating whether it was taken from the bitmap pool.
     *
     * If the requested size is larger than the maximum allowed pixel count, the matrix is scaled down accordingly.
     * If the resulting matrix is the identity matrix and the dimensions of the source match the desired width and height,
     * the source is copied without transformation.
     *
     * Otherwise a bitmap of the (scaled) size is created and the source is drawn onto it using the matrix.
     */
    private fun transformBitmap(source: BitmapSource, matrix: Matrix, width: Int, height: Int):Pair<Bitmap, Boolean> {
        // Total number of requested pixels.
        val testB = width * height
        // The pool is read once for the whole call.
        val backgroundBitmapPool = bitmapPool

        // Initialize variables for the scaled matrix and scale factor.
        val (matrix1, scale ) = if (testB > maxPixels) {
            // Calculate the scale factor.
            val scale = sqrt((maxPixels / testB.toFloat()))
            // Scale the matrix accordingly.
            Matrix(matrix).apply { this.postScale(scale, scale) } to scale
        } else {
            matrix to 1f
        }
        // When scaled, matrix1 is a copy with the scale applied after the given transform, in
        // destination space. The caller's matrix stays unchanged, which matters because
        // blendImages passes foregroundMatrixFinal twice in mixed mode.
        logAtCallSite { Logger3.log(matrix, matrix1, scale, matrix1.isIdentity, width, height) }

        // Check if the resulting matrix is the identity matrix and the dimensions of the source match the desired width and height.
        return if (matrix1.isIdentity && width == source.width && height == source.height) {
            // An identity transform at the same size skips drawing. A DefaultBitmap, or any source
            // when there is no pool, is returned as its own bitmap, flagged false.
            if (source !is DefaultBitmap && backgroundBitmapPool != null) {
                val copy = backgroundBitmapPool.get(source.width, source.height, Bitmap.Config.ARGB_8888)
                drawRegion(source, null, Rect(0, 0, source.width, source.height), copy) to true
            } else {
                source.toBitmap() to false
            }
        } else {
            // If not, create a new bitmap with the scaled width and height.
            val w = (width * scale).roundToInt()
            val h = (height * scale).roundToInt()
            val newBitmap = backgroundBitmapPool?.get(w, h, Bitmap.Config.ARGB_8888) ?: Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            // Draw the source onto the new bitmap using the scaled matrix.
            Canvas(newBitmap).apply {
                val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                this.concat(matrix1)
                source.draw(this, paint)
            }
            newBitmap to (backgroundBitmapPool!=null)
        }
    }

    /**
     * Runs the native Poisson blend with the given mode and transform, writing into [result].
     */
    fun poissonBlend(mode:Int, result: Bitmap, original: Bitmap, temp: Bitmap, angle: Float, scale: Float, offsetX: Float, offsetY: Float):Unit = synchronized(Companion) {
        // Locking the companion serializes blends across every pipeline instance. Each call
        // creates and releases its own handle between eglInit and eglClean, so nothing is kept
        // between calls.
        GlesProc.eglInit()
        val poisson = GlesProc.poissonCreate()
        GlesProc.poissonSetMode(poisson, mode)
        GlesProc.poissonBlendBitmap(poisson, result, original, temp, angle, scale, offsetX, offsetY)
        GlesProc.poissonRelease(poisson)
        GlesProc.eglClean()
    }


    /**
     * Returns true when not all bits of [flags] are set in this value.
     */
    private fun Int.lacksFlags(flags: Int) = this and flags != flags

    /**
     * Logs through [Logger3] while restoring the logger's method offset and count read at the call site.
     */
    private inline fun logAtCallSite(block: () -> Unit) {
        val settings = Logger3.settings
        val offset = settings.methodOffset
        val count = settings.methodCount
        if (settings.isEnabled) {
            val savedOffset: Int
            val savedCount: Int
            synchronized(settings) {
                savedOffset = settings.methodOffset
                savedCount = settings.methodCount
            }
            settings.methodOffset = offset
            settings.methodCount = count
            try {
                block()
            } finally {
                synchronized(settings) {
                    // Restores only when the values are still the ones set here, so a change made
                    // meanwhile by another caller is not overwritten.
                    if (settings.methodOffset == offset && settings.methodCount == count) {
                        settings.methodOffset = savedOffset
                        settings.methodCount = savedCount
                    }
                }
            }
        }
    }

    fun getBitmapPool() = bitmapPool

    suspend fun computeResult(enabled: Boolean) : Result<PoissonResult?> = run {
        // A disabled pipeline, or a missing bitmap on either side, yields success with null rather
        // than a failure.
        if(enabled.not()) {
            return@run Result.success(null)
        }
        val background = backgroundBitmapFlow.value
        val foreground = foregroundBitmapFlow.value
        if(background == null || foreground == null) {
            return@run Result.success(null)
        }
        val transformableEventIn = PoissonMixEvent(mixedModeFlow.value, background,foreground,backgroundTransformFlow.value,foregroundTransformFlow.value)

        val last = lastResult
        // An event equal to the one behind lastResult returns that result without blending again.
        // lastResult is written only by collectEvents.
        if(last != null && last.key == transformableEventIn) {
            return@run Result.success(last)
        }

        // Blend failures come back as Result.failure rather than being thrown.
        kotlin.runCatching {
            blendImages(transformableEventIn)
        }.map {
            PoissonResult(transformableEventIn, it)
        }
    }

    suspend fun collectEvents(
        debounceTimeout: Duration,
        onEvent: ((PoissonMixEvent?) -> Unit)? = null,
        @AnyThread collector: suspend (Result<PoissonResult?>) -> Unit
    ) {
        val onSuccess: suspend (t: PoissonResult?) -> Unit = {collector(Result.success(it))}
        val onFailure: suspend (t: Throwable) -> Unit = {collector(Result.failure(it))}
        combine(
            enabledFlow,
            mixedModeFlow,
            backgroundEventFlow,
            foregroundEventFlow
        ) { a, m,b, c ->
            logAtCallSite { Logger3.log("enabled:$a mixedMode:$m backgroundEvent:$b foregroundEvent:$c") }
            if(a && b != null && c != null) {
                PoissonMixEvent(m, b.bitmap, c.bitmap, b.transformableEvent, c.transformableEvent)
            } else {
                // Incomplete input reports null at once, before the debounce. The null also flows
                // on to the collect below.
                onSuccess(null)
                null
            }
        }
            .debounce(debounceTimeout)
            .catch { onFailure(it) }
            .onEach {
                // catch only sees errors from combine and debounce above it; after one, the flow
                // completes. onEach sees every debounced event, including repeats that
                // distinctUntilChanged drops next.
                onEvent?.invoke(it)
            }
            .distinctUntilChanged()
            .conflate()
            .collect {
                // conflate keeps only the newest event while a blend runs, so events that arrive
                // during a slow blend are skipped in favour of the latest.
                if(it != null) {
                    // Blending runs on Dispatchers.Default, so the collector may be called from
                    // there. lastResult is set only when the blend succeeds.
                    withContext(Dispatchers.Default) {
                        runCatching {
                            PoissonResult(it, blendImages(it))
                        }.onSuccess { result ->
                            lastResult = result
                            onSuccess(result)
                        }.onFailure { error ->
                            onFailure(error)
                        }
                    }
                } else {
                    onSuccess(null)
                }
            }
    }

    //-----------------Bitmap Utils-----------------//
    /**
     * duplicate bitmap to result
     */
    private fun copyBitmap(src: Bitmap): Bitmap {
        val resBmp = bitmapPool?.get(src.width, src.height, Bitmap.Config.ARGB_8888)?.run {
            drawBitmap2(src, null, Rect(0, 0, src.width, src.height), this)
        } ?: src.copy(Bitmap.Config.ARGB_8888, true)
        return resBmp
    }

    private fun drawRegion(source: BitmapSource, src: Rect?, dst: Rect, result: Bitmap): Bitmap {
        // An empty destination or source rect leaves result untouched.
        if(dst.isEmpty || (src?.isEmpty ?: false))
            return result
        Logger3.log(source, "copyTo src:$src dst:$dst")
        Canvas(result).apply {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            if(src == null) {
                // With no src rect the whole source, from its origin, is fitted into dst.
                scale(dst.width().toFloat() / source.width, dst.height().toFloat() / source.height, dst.left.toFloat(), dst.top.toFloat())
                translate(dst.left.toFloat(), dst.top.toFloat())
            }
            else {
                // Points are translated first, then scaled around dst's top-left, so src maps
                // exactly onto dst. Example: src (100,50)-(300,150) into dst (0,0)-(100,50) gives
                // a translate of -100,-50, then a scale of 0.5.
                scale(dst.width().toFloat() / src.width(), dst.height().toFloat() / src.height(), dst.left.toFloat(), dst.top.toFloat())
                translate(dst.left - src.left.toFloat(), dst.top - src.top.toFloat())
            }
            source.draw(this, paint)
        }
        return result
    }

    private fun drawBitmap2(src: Bitmap, srcRect: Rect? = null, dstRect: Rect, result: Bitmap): Bitmap {
        return Canvas(result).apply {
            drawBitmap(src, srcRect, dstRect, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
        }.let { result }
    }
}

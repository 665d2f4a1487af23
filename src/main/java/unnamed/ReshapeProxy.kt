/*
 * Detects body poses in the view's current bitmap, turns them into padded body rectangles, and
 * hands them both to a listener and to a conflating GPU render task whose output bitmap replaces
 * the original image on screen. setTarget keeps the first target and runs detection once attach
 * has supplied the listener, provider and settings; attach also starts the render task through
 * release(). The task reads render parameters through DelegatingPoseProvider, so it always sees
 * the poseProvider that is current at that moment. Touch events and shape drawing go to
 * ShapeOverlay, and onDestroy stops the render task only if it was ever created.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntSize
import com.ralbenex.commont.liveeventbus.MessageBus
import jp.co.cyberagent.android.gpuimage.CoroutineConflateCycleTask
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * body-shaping 触控面板.
 *
 * 收到人体矩形后:
 *  1. [updateBodies] → [PoseSkeletonRenderer] 叠加显示骨骼.
 *  2. 由 [DelegatingPoseProvider] + [ReshapeRenderTask] 离屏渲染变形后的完整图像,
 *     存入 [resultBitmap] 替代原图显示.
 */
class ReshapeProxy(
    private val context: Context,
    private val view: OrgDrawProxyView,
    private val scope: CoroutineScope,
) : BaseSession, Pipeline {

    private val touchHandler = ShapeOverlay(context, view, scope)

    /** 骨骼叠加层 (懒初始化) */
    private val overlayLazy = lazy {
        // The skeleton overlay exists only in debug builds. Elsewhere it is null, so the ?. calls
        // in updateBodies and draw do nothing.
        if (AppFeatures.isDebugBuildCached()) PoseSkeletonRenderer() else null
    }

    /** 离屏渲染结果图, draw() 时替代 view 原图显示 */
    private var resultBitmap: Bitmap? = null

    /** source bitmap 供 detection 和离屏渲染共用 */
    private val sourceBitmapLazy = lazy { view.getCurrentDrawable()?.let { it.bitmap } }

    /** 全量检测 vs 按块检测; setTarget() 开始检测时决定. */
    private var useBlocks = true

    private var poseProvider: ParamsFactory? = null
    private var listener: StateHolder? = null
    private var settings: SelectionSource? = null
    /**
     * Holds the first target passed to setTarget. Once it is non-null, later setTarget calls are
     * ignored, and attach replays detection for it.
     */
    private var pendingTarget: PoseDetector.Outcome? = null

    /** 合并调度型 GPU 渲染器. */
    private val shapeRenderTaskLazy = lazy {
        // The GL helper is wrapped in its own lazy, so the view cache is not touched until the
        // task first needs it. DelegatingPoseProvider(this) can be built before attach sets
        // poseProvider.
        ReshapeRenderTask(
            lazy { createGlHelper() },
            sourceBitmapLazy,
            DelegatingPoseProvider(this),
        )
    }

    /**
     * Only a success replaces resultBitmap and triggers a redraw. Failure and a dead task are just
     * logged, so draw keeps showing the previous result or the original drawable.
     */
    private fun onRenderResult(result: CoroutineConflateCycleTask.TaskResult<ReshapeRenderParam, Bitmap>) {
        when (result) {
            is CoroutineConflateCycleTask.TaskSuccessResult -> {
                resultBitmap = result.result
                view.invalidate()
            }
            is CoroutineConflateCycleTask.TaskFailureResult -> {
                LogUtils2.error(TAG, "render reshape failed", result.exception)
            }
            is CoroutineConflateCycleTask.TaskDead -> {
                LogUtils2.error(TAG, "render reshape stopped", result.throwable)
            }
        }
    }

    /** 从 view 的缓存中取出离屏 GL 辅助对象, 没有则创建并放入缓存. */
    private fun createGlHelper(): OffScreenGLSurfaceHelper {
        // The cache key is the helper's class name, so every proxy on the same view shares one
        // helper.
        val name = OffScreenGLSurfaceHelper::class.java.name
        return if (view.cacheMap.containsKey(name)) {
            val cached = view.cacheMap.get(name)
            // If the key holds an object of another type, the problem is reported and a fresh
            // helper is returned without being cached. In that case every call builds a new
            // helper.
            if (cached !is OffScreenGLSurfaceHelper) {
                AppFeatures.reportException(
                    RuntimeException(
                        "key{$name} \u91cd\u590d\u4e86\uff01 \u9700\u8981\u7684\u7684\u662f " +
                            OffScreenGLSurfaceHelper::class.java.canonicalName + " ,\u53d1\u73b0\u7684\u662f " + cached
                    )
                )
                OffScreenGLSurfaceHelper()
            } else {
                cached
            }
        } else {
            val helper = OffScreenGLSurfaceHelper()
            view.cacheMap.put(1, name, helper)
            helper
        }
    }

    /**
     * Returns a default ReshapeData until attach sets a provider. With no source bitmap, the
     * provider is asked about a 0x0 size.
     */
    fun getDetectionSize(): ReshapeOperate.ReshapeData {
        val sz = getBitmapSize()
        return poseProvider?.getSize(sz.width, sz.height)
            ?: ReshapeOperate.ReshapeData()
    }

    /**
     * CancellationException is rethrown so that coroutine cancellation still propagates. Any other
     * failure is only logged, and whatever resultBitmap holds is returned, which may come from an
     * earlier render or be null.
     */
    suspend fun getResultBitmap(): Bitmap? {
        try { shapeRenderTaskLazy.value.runOne() }
        catch (e: CancellationException) { throw e }
        catch (e: Exception) { LogUtils2.error(TAG, "getResultBitmap failed", e) }
        return resultBitmap
    }

    fun attach(
        renderer: StateHolder,
        provider: ParamsFactory,
        settings: SelectionSource
    ): Pipeline {
        this.listener = renderer
        this.poseProvider = provider
        this.settings = settings
        // The listener is registered before release() starts the task, so no result is produced
        // before onRenderResult can receive it.
        shapeRenderTaskLazy.value.setListener(object : CoroutineConflateCycleTask.TaskListener<ReshapeRenderParam, Bitmap> {
            override fun onResult(result: CoroutineConflateCycleTask.TaskResult<ReshapeRenderParam, Bitmap>) = onRenderResult(result)
        })
        // 在 attach 之前已设置的目标, 这里补一次检测
        pendingTarget?.run { runDetection(this) }
        // Starts the render task on scope through release() and returns this instance as the
        // Pipeline.
        return apply { release() }
    }

    override fun release() {
        // Starting the task here also creates it through the lazy if it does not exist yet.
        shapeRenderTaskLazy.value.start(scope)
    }

    fun isTouchDraw(): Boolean = false

    override fun start4() { }

    /**
     * useOrgSize is stored as useBlocks: true selects IMAGE_BLOCKS detection and false selects
     * WHOLE_IMAGE. Before attach, only the target is stored, and detection waits until attach
     * runs.
     */
    fun setTarget(target: PoseDetector.Outcome, useOrgSize: Boolean = true) {
        if (pendingTarget == null) {
            pendingTarget = target
            useBlocks = useOrgSize
            if (listener != null) runDetection(target)
        }
    }

    // ── 运行时数据更新 ──────────────────────────────────────

    /** 更新骨骼叠加层并打印日志 */
    private fun updateBodies(bodies: List<ReshapeBody>) {
        overlayLazy.value?.setPoses(bodies)
        LogUtils2.e(TAG, "setTestBodies: ${bodies.size} bodies detected",
            view.getCurrentDrawable()?.let { "size: ${it.width}x${it.height}" })
    }

    // ── 触屏事件 ───────────────────────────────────────

    override fun onDown(e: MotionEvent): Boolean = touchHandler.isTouchHandled(e)

    override fun onTouchConsumed(event: MotionEvent): Boolean = touchHandler.handleTouch(event)

    override fun onTouchCancel(event: MotionEvent) {
        touchHandler.cancelGesture()
    }

    override fun setListener2(listener2: ReshapeAllParamSnapshot) { }
    override fun setRenderer(snapshot: ReshapeParamSnapshot) { }
    override fun setConfig(itemQueue: ItemQueue) { touchHandler.setShapeSet(itemQueue) }
    override fun hitTest(x: Float, y: Float): Boolean = HitTester.hitTest(view, x, y)

    // ── 绘制 ─────────────────────────────────────────────
    override fun draw(canvas: Canvas, matrix: Matrix, drawable: ImageWrapper?): Boolean {
        // The rendered result takes priority. The original drawable is drawn only while no render
        // has succeeded.
        resultBitmap?.let { canvas.drawBitmap(it, matrix, null) }
            ?: drawable?.let { it.draw(canvas, matrix) }

        // The drawing order puts shapes above the image and the debug skeleton above everything.
        touchHandler.drawShapes(canvas, matrix)
        overlayLazy.value?.draw(canvas, drawable, matrix)
        return true
    }

    override fun onDestroy() {
        touchHandler.cancelGesture()
        // Checking isInitialized avoids creating the task, and looking up the GL helper, just to
        // stop it.
        if (shapeRenderTaskLazy.isInitialized()) shapeRenderTaskLazy.value.stop()
    }

    private fun getBitmapSize(): IntSize {
        return sourceBitmapLazy.value?.let { IntSize(it.width, it.height) } ?: IntSize.Zero
    }

    /** 由可见关键点求人体外接矩形 (按比例外扩, 并限制在图像内) */
    private fun toBodyRect(pose: PoseData, imageW: Int, imageH: Int): ReshapeBody? {
        val landmarks = pose.getLandmarks()
        // Landmarks are a flat x,y float array. At least 66 floats (33 points) are required, plus
        // a positive image size.
        if (landmarks.size < MIN_KEYPOINT_FLOATS || imageW <= 0 || imageH <= 0) return null

        var minX = Float.POSITIVE_INFINITY
        var minY = Float.POSITIVE_INFINITY
        var maxX = Float.NEGATIVE_INFINITY
        var maxY = Float.NEGATIVE_INFINITY
        var visibleCount = 0

        // Steps over x,y pairs. Stopping at size - 1 keeps i + 1 in range even for an odd-length
        // array.
        for (i in 0 until landmarks.size - 1 step 2) {
            val nx = landmarks[i]
            val ny = landmarks[i + 1]
            // Coordinates are normalized, so points outside the unit bounds count as not visible
            // and are skipped before scaling to pixels.
            if (!CoordinateBounds.isWithinUnitBounds(nx, ny)) continue
            val x = nx * imageW
            val y = ny * imageH
            minX = minOf(minX, x)
            minY = minOf(minY, y)
            maxX = maxOf(maxX, x)
            maxY = maxOf(maxY, y)
            visibleCount++
        }

        // Fewer than 4 visible points is too little to build a box, so the pose is dropped.
        if (visibleCount < MIN_VISIBLE_POINTS) return null

        // Padding is 8% of the longer side. For example, a span of 200x400 px gives 32 px per
        // side, and minX = 10 becomes left = -22, which is clamped to 0.
        val padding = maxOf(maxX - minX, maxY - minY) * PADDING_RATIO
        val rect = Rect(
            left = (minX - padding).coerceIn(0f, imageW.toFloat()),
            top = (minY - padding).coerceIn(0f, imageH.toFloat()),
            right = (maxX + padding).coerceIn(0f, imageW.toFloat()),
            bottom = (maxY + padding).coerceIn(0f, imageH.toFloat()),
        )

        return ReshapeBody(pose, rect)
    }


    /**
     * A missing bitmap sends an empty list to the listener right away, without showing the loading
     * indicator.
     */
    private fun runDetection(target: PoseDetector.Outcome) {
        val bitmap = sourceBitmapLazy.value
        if (bitmap == null) {
            listener?.updateItems(emptyList())
            return
        }
        MessageBus.INSTANCE.showLoad(null, true)
        scope.launch {
            val mode = if (useBlocks) DetectionMode.IMAGE_BLOCKS
            else DetectionMode.WHOLE_IMAGE
            val begin = SystemClock.elapsedRealtime()
            // A failed detection becomes null and is logged with the elapsed time. The flow then
            // continues with no poses, so the listener and view are still updated.
            val detectionResult = runCatching {
                BlockPoseDetector(context, target, useBlocks).detect(bitmap)
            }
            val detection = detectionResult.getOrNull()
            if (detection != null) {
                LogUtils2.e(
                    TAG,
                    "body pose detection: mode=${detection.mode}, input=${bitmap.width}x${bitmap.height}, " +
                        "blocks=${detection.blockCount}, emptyOrFailedBlocks=${detection.emptyOrFailedBlockCount}, " +
                        "poses=${detection.poses.size}, prepare=${detection.prepareDurationMs}ms, " +
                        "inference=${detection.inferenceDurationMs}ms, total=${detection.totalDurationMs}ms",
                )
            } else {
                val total = SystemClock.elapsedRealtime() - begin
                LogUtils2.w(
                    TAG,
                    "body pose detection failed: mode=${mode}, input=${bitmap.width}x${bitmap.height}, total=${total}ms",
                    detectionResult.exceptionOrNull(),
                )
            }
            val poses = detection?.poses ?: emptyList()

            // Invalid poses, and poses that toBodyRect rejects, are dropped here.
            val bodies = withContext(Dispatchers.Default) {
                // 纯计算在 Default 调度器跑完, 上 Main 仅为 update / invalidate.
                poses.mapNotNull { pose ->
                    if (!pose.isValid()) null else toBodyRect(pose, bitmap.width, bitmap.height)
                }.also { bodies ->
                    if (bodies.isNotEmpty()) {
                        // Builds one effect per body, each using its landmarks, its pose index and
                        // a default BodyShapingConfig.
                        val effects = bodies.map { rb ->
                            BodyShapingEffect(
                                BodyPose(rb.poseRef.getLandmarks(), rb.poseIndex),
                                BodyShapingConfig(),
                            )
                        }
                        // Pool usage is updated only when at least one body was found.
                        shapeRenderTaskLazy.value.updatePoolUsage(bitmap.width, bitmap.height, effects)
                    }
                }
            }
            // Main.immediate runs the UI updates at once if the coroutine is already on the main
            // thread.
            withContext(Dispatchers.Main.immediate) {
                updateBodies(bodies)
                listener?.updateItems(bodies)
                view.invalidate()
            }
        }.invokeOnCompletion { logCompletionError(it) }
    }

    /**
     * Runs whether the job finished, failed or was cancelled, so the loading indicator shown in
     * runDetection is always hidden.
     */
    private fun logCompletionError(e: Throwable?) {
        MessageBus.INSTANCE.hideLoad()
    }

    // ── 把运行时 poseProvider 动态转发给 ReshapeRenderTask ────────
    private class DelegatingPoseProvider(
        private val owner: ReshapeProxy,
    ) : ParamsFactory {
        override fun getRenderParam(
            imageWidth: Int,
            imageHeight: Int
        ): ReshapeRenderParam {
            // With no provider, an empty parameter set for the given size is rendered, with no
            // effects and 0 as the last argument.
            return owner.poseProvider?.getRenderParam(imageWidth, imageHeight)
                ?: ReshapeRenderParam(imageWidth, imageHeight, emptyList(), 0)
        }

        /**
         * With no provider, returns the plain size passed in.
         */
        override fun getSize(i: Int, i1: Int): ReshapeOperate.ReshapeData {
            return owner.poseProvider?.getSize(i, i1)
                ?: ReshapeOperate.ReshapeData(i, i1)
        }
    }

    companion object {
        const val ENABLED = true
        const val TAG = "ReshapeTouchDrawProxy"
        /**
         * 33 landmarks stored as x,y pairs, which is 66 floats.
         */
        private const val MIN_KEYPOINT_FLOATS = 33 * 2
        private const val MIN_VISIBLE_POINTS = 4
        private const val PADDING_RATIO = 0.08f
    }
}

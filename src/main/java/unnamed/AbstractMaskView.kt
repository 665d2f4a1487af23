/*
 * Lets the user paint a mask over the current image and shows a GPU-filtered copy of that image
 * only where the mask or the live stroke covers it. Strokes arrive through touch or drag callbacks
 * into the inherited path. On release, a non-empty stroke is baked into the mask bitmap, the path
 * is cleared and a new history state is built on the IO dispatcher. The filtered image is produced
 * separately by createApplyProxy and kept in result, and drawContent combines the mask, the stroke
 * and result with SRC_IN inside clipBounds. maskBitmap, result and the processor are shared by
 * drawing, history updates and onDestroy, which recycles them.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.view.MotionEvent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.liveeventbus.MessageBus
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// 抽象遮罩视图类，支持GPU滤镜处理
abstract class AbstractMaskView(val view: OrgDrawProxyView, private val lifecycleOwner: LifecycleOwner) : BaseGestureView(), BaseCanvasView, SourceChangeListener, StateHistoryOwner {
    // 遮罩图层
    var maskBitmap: BitmapLayer? = null

    // 处理结果
    var result: ImageWrapper? = null

    // 当前绘制状态
    var currentState: DrawState? = null

    // 绘制协程任务
    var drawJob: Job? = null

    // 当前源图片
    val sourceBitmap = view.getCurrentDrawable()?.let { CacheBitmapResolver.toBitmap(it) }

    // 裁剪区域
    val clipBounds = Rect()

    // 混合模式：DST_OUT
    val dstOutMode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)

    // 混合模式：SRC_IN
    val srcInMode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

    // 是否显示圆点绘制指示器
    var isDotVisible: Boolean = false

    // 高亮颜色
    var highlightColor = Color.argb(64, 255, 255, 255)

    // 变换矩阵持有者
    private val transformHolder = ObservableMatrix(view.getDrawMatrix())

    // 绘制路径时使用的变换矩阵
    val transformMatrix: Matrix get() = transformHolder.getSnapshot()

    // 状态转换处理
    override suspend fun onTransitionAsync(from: DrawState, to: DrawState) {
        super.onTransitionAsync(from, to)
    }

    // 当前正在处理的图层
    val currentMaskLayer: BitmapLayer? get() = maskBitmap

    // 当前遮罩图层的Bitmap
    val maskLayerBitmap: Bitmap? get() = maskBitmap?.bitmap

    // 刷新当前视图
    override fun onRefresh() {
        super.onRefresh()
        view.invalidate()
    }

    // 初始化处理流程
    open fun initializeProcess() {
        MessageBus.INSTANCE.showLoad(null, false)
        // The steps run in order on the main dispatcher: the subclass hook, then baking the stroke
        // into the mask, then clearing the path and saving the state. onJobCompleted hides the
        // loading indicator whether the job succeeds, fails or is cancelled.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            prepareLayerAsync()

            renderMask()

            refreshMaskAsync()
        }.invokeOnCompletion(::onJobCompleted)
    }

    // 创建GPU滤镜
    abstract fun createFilter(): GPUImageFilter

    open suspend fun prepareLayerAsync() {
    }

    open fun drawPathOn(canvas: Canvas, path: Path, paint: Paint) {
        canvas.drawPath(path, paint)
    }

    // 异步加载GPU处理后的Bitmap
    open suspend fun loadSafetyBitmapAsync() {
        // One helper is shared per view through its cache under the class name. If another object
        // already holds that key, the error is reported and a fresh helper is used for this call
        // only, without replacing the cached entry.
        val key = OffScreenGLSurfaceHelper::class.java.name
        val helper = if (view.cacheMap.contains(key)) {
            when (val cacheObject = view.cacheMap.get(key)) {
                is OffScreenGLSurfaceHelper -> cacheObject
                else -> {
                    ErrorReporter.report(
                        RuntimeException(
                            "key{$key} 重复了！ 需要的的是 ${OffScreenGLSurfaceHelper::class.java.canonicalName} ,发现的是 $cacheObject"
                        )
                    )
                    OffScreenGLSurfaceHelper()
                }
            }
        } else {
            OffScreenGLSurfaceHelper().also {
                view.cacheMap.put(1, key, it)
            }
        }
        val filter = createFilter()
        // When sourceBitmap is null or the helper returns null, result becomes null, and
        // drawContent then shows no filtered area.
        val resultBitmap = helper.getSafetyResultBitmap(sourceBitmap, filter)
        result = resultBitmap?.let { ImageWrapper.fromBitmap(it) }
        view.invalidate()
    }

    open suspend fun refreshMaskAsync() {
        // The stroke is cleared before the state is saved because renderMask has already copied it
        // into the mask bitmap.
        path.reset()
        view.invalidate()
        withContext(Dispatchers.IO) {
            // The previous state goes to the processor before currentState is replaced. buildState
            // reads maskBitmap on the IO thread.
            processor.recycleItem(fetchState())
            currentState = buildState()
        }
    }

    // 懒加载处理器
    val processor: RecycleProcessor by lazy { createProcessor() }

    override fun onTouchDown(event: MotionEvent, x: Float, y: Float) {
        val maskDrawable = view.getCurrentDrawable()
        // clipBounds starts as an empty Rect, so drawContent clips everything away until the first
        // touch copies the drawable's bounds into it.
        maskDrawable?.getBounds(clipBounds)
        super<BaseGestureView>.onTouchDown(event, x, y)
        view.invalidate()
    }


    // 处理移动事件
    override fun onTouchMove(event: MotionEvent, x: Float, y: Float) {
        super<BaseGestureView>.onTouchMove(event, x, y)
        view.invalidate()
    }

    // 处理抬起事件
    override fun onTouchUp(event: MotionEvent, x: Float, y: Float) {
        super<BaseGestureView>.onTouchUp(event, x, y)

        if (path.isEmpty) {
            // 空路径时只刷新视图
            view.invalidate()
            return
        }

        initializeProcess()
    }

    // The page draws a painting session through BaseCanvasView.onDraw (BaseBindingFragment.drawPreview).
    override fun onDraw(canvas: Canvas, matrix: Matrix, image: ImageWrapper?) = drawContent(canvas, matrix, image)

    // The page hands a painting session its one-finger gestures as drags (BaseBindingFragment.dispatchDrag):
    // they are this layer's strokes.
    override fun onDragStart(event: MotionEvent, startX: Float, startY: Float) = onTouchDown(event, startX, startY)

    override fun onDragMove(event: MotionEvent, moveX: Float, moveY: Float) = onTouchMove(event, moveX, moveY)

    /**
     * The end of a drag is routed to touch-up, so a finished non-empty stroke starts
     * initializeProcess.
     */
    override fun onDragTransform(event: MotionEvent, positionX: Float, positionY: Float) =
        onTouchUp(event, positionX, positionY)

    override fun cancelDrag() = onTouchCancel()

    // 将路径绘制到遮罩图层
    open suspend fun renderMask() {
        val maskLayer = ensureMaskBitmap() ?: return // 没有遮罩图层时不绘制
        val maskBitmap = maskLayer.bitmap
        // The stroke is drawn through transformMatrix, the same matrix drawContent uses for the
        // live path, so the baked mask lines up with what was shown while drawing.
        val originCanvas = CanvasUtils2.obtainCanvas()
        maskBitmap?.let { originCanvas.setBitmap(it) }
        originCanvas.save()
        originCanvas.concat(transformMatrix)

        originCanvas.drawPath(path, paint)
        originCanvas.restore()

        CanvasUtils2.recycleCanvas(originCanvas)
    }

    private fun ensureMaskBitmap(): BitmapLayer? {
        // The mask is created lazily at the source size, falling back to ARGB_8888 when the source
        // has no config. It stays null when there is no source image.
        return maskBitmap ?: (sourceBitmap?.let { source ->
            BitmapLayer(
                Bitmap.createBitmap(
                    source.width,
                    source.height,
                    source.config ?: Bitmap.Config.ARGB_8888
                )
            ).also { maskBitmap = it }
        })
    }

    // 处理状态更新
    override suspend fun onStateUpdate(state: DrawState) {
        val imageSource2 = state as? ImageSource2

        val key = imageSource2?.getLayer()
        val originLayer = maskBitmap
        // A state with no layer, such as ClearTool, empties the existing mask in place and keeps
        // the same bitmap object. A state that carries a layer replaces the mask, and the old
        // layer is recycled.
        if (key == null) {
            originLayer?.bitmap?.eraseColor(Color.TRANSPARENT)
        } else {
            maskBitmap = key
            originLayer?.recycle()
        }

        onMaskChanged(key)
        currentState = state
    }

    // 获取当前状态，没有时返回清除状态
    override suspend fun fetchState(): DrawState = currentState ?: ClearTool()

    override suspend fun onStateTransition(from: DrawState, to: DrawState) {
        super.onStateTransition(from, to)
    }

    override suspend fun onStateBlend(from: DrawState, to: DrawState) {
        super.onStateBlend(from, to)
    }

    override suspend fun processAsync() {
        processor.storeRecycled(this)
    }

    override suspend fun runProcessorStep() {
        processor.emitRecycled(this)
    }

    // 绘制遮罩效果
    override fun drawContent(canvas: Canvas, matrix: Matrix, wrapper: ImageWrapper?) {
        wrapper?.draw(canvas, matrix)

        val mask = result

        // Nothing is composited until a filtered result exists. After that, either a baked mask or
        // an unfinished stroke is enough to reveal it.
        if (mask != null && (maskBitmap != null || !path.isEmpty)) {
            canvas.save()

            canvas.concat(matrix)
            // Inside this offscreen layer, the mask and the live stroke supply the alpha. SRC_IN
            // then keeps result only where that alpha is present. For example, a pixel covered by
            // neither shows just the base image drawn above.
            val saveId = canvas.saveLayer(
                clipBounds.left.toFloat(), clipBounds.top.toFloat(),
                clipBounds.right.toFloat(), clipBounds.bottom.toFloat(),
                paint
            )
            canvas.clipRect(clipBounds)
            maskBitmap?.draw(canvas, paint)
            // 裁剪遮罩图形
            canvas.save()
            canvas.concat(transformMatrix)
            drawPathOn(canvas, path, paint)
            canvas.restore()
            paint.xfermode = srcInMode


            mask.draw(canvas, paint)

            // The xfermode is cleared right away because the same paint is used afterwards for the
            // overlay and for later strokes.
            paint.xfermode = null
            canvas.restoreToCount(saveId)

            canvas.restore()
        }


        drawOverlay(canvas)

    }

    open fun drawOverlay(canvas: Canvas) {
        if (!path.isEmpty) {
            // The live stroke is drawn semi-transparent white over everything, without the view
            // matrix. The paint is then set back to opaque white, which renderMask relies on when
            // it bakes the next stroke.
            paint.color = highlightColor
            drawPathOn(canvas, path, paint)
            paint.color = Color.WHITE
        }

        if (isDotVisible) {
            paint.style = Paint.Style.FILL
            // A dot with a diameter equal to the stroke width is drawn at the view's center as a
            // brush-size preview. The style is then set back to STROKE.
            canvas.drawCircle(
                view.width / 2f, view.height / 2f, paint.strokeWidth / 2,
                paint
            )
            paint.style = Paint.Style.STROKE
        }
    }

    // 设置画笔笔触宽度
    fun setBrushWidth(width: Float) {
        paint.strokeWidth = width
    }

    override val painter: ToggleStateSource
        get() = processor

    override fun getStrokeWidth(): Float = paint.strokeWidth

    // 获取当前是否处于忙状态
    override fun isBusy(): Boolean {
        // A null busy value counts as not busy.
        return processor.busyState.value == true
    }

    override fun onDetach() {

    }

    override fun onRelease() {

    }

    // 销毁图层
    override fun onDestroy() {
        super.onDestroy()
        maskBitmap?.recycle()
        drawJob?.cancel()
        result?.recycle()
        // A copy of the holder is handed back here, so the view does not keep a reference to this
        // layer's matrix after destruction.
        view.setDrawMatrix(Matrix(transformHolder))
        // The process-wide scope is used because the layer's own lifecycle scope may already be
        // finished, and recycling must still run.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            processor.recycleAll()
        }
    }

    // 重置变换
    fun resetTransform() {
        createApplyProxy()
        paint.color = Color.WHITE
        view.setDrawMatrix(transformHolder) // 直接持有transform，无copy
    }

    open fun createApplyProxy(allowRecycleResult: Boolean = false, job: () -> Unit = {}): Job? {
        // Only one filter job runs at a time. Starting a new one cancels the pending one.
        drawJob?.cancel()

        val previousResult = result

        val newJob = lifecycleOwner.lifecycleScope.launch {
            loadSafetyBitmapAsync()

            job()

            // The old result is recycled only when the caller allows it and loading actually
            // replaced it. With the default false, the old result is left to the caller.
            if (allowRecycleResult && previousResult !== result) {
                previousResult?.recycle()
            }
        }

        drawJob = newJob

        return newJob
    }

    // Both the gesture base and the session give these; the gesture base's stroke state is the one meant.
    override fun hitTest(x: Float, y: Float): Boolean = super<BaseGestureView>.hitTest(x, y)

    override fun reset() = super<BaseGestureView>.reset()

    // 获取或创建Bitmap
    fun getOrCreateBitmap(): Bitmap? {
        return ensureMaskBitmap()?.bitmap
    }

    open fun onMaskChanged(newMask: BitmapLayer?) {}

    // 构建状态
    fun buildState(): DrawState? {
        // Returns null when the mask has no cache key, so no state is built in that case.
        val layer = maskBitmap ?: return ClearTool()
        val key = CacheBitmapResolver.getCacheKey(layer) ?: return null
        return ImageSource2(key)
    }

    /**
     * 将遮罩图层与结果按 SRC_IN 合成到目标图片上
     */
    open fun getResult(
        target: ImageWrapper,
        mask: ImageWrapper? = result
    ): ImageWrapper? {
        // Returns null when there is no filtered image, no mask, or the target is empty.
        val resultBitmap = mask ?: return null
        val currentMask = maskBitmap ?: return null

        // 空目标图片
        if (target.isEmpty()) return null

        val originDrawRect = Rect()
        target.getBounds(originDrawRect)

        val originCanvas = CanvasUtils2.obtainCanvas()
        val destPaint = Paint(paint).apply {
            xfermode = null
        }

        // A BitmapLayer target is drawn onto and returned as the same object. Any other target is
        // first copied into a new ARGB_8888 bitmap of its size.
        val originalBitmapLayer = if (target is BitmapLayer) {
            originCanvas.setBitmap(target.bitmap)
            target
        } else {
            val srcTmp =
                Bitmap.createBitmap(target.width, target.height, Bitmap.Config.ARGB_8888)
            originCanvas.setBitmap(srcTmp)
            target.draw(originCanvas, destPaint)
            BitmapLayer(srcTmp)
        }

        // The mask and result are stretched into the target's bounds inside a layer, and SRC_IN
        // keeps result only under the mask. Restoring the layer lays that masked result over the
        // target's pixels.
        val countId = originCanvas.saveLayer(
            0f, 0f, target.width.toFloat(), target.height.toFloat(), destPaint
        )
        currentMask.drawInRect(originCanvas, null, originDrawRect, destPaint)

        destPaint.xfermode = srcInMode

        resultBitmap.drawInRect(originCanvas, null, originDrawRect, destPaint)
        destPaint.xfermode = null
        originCanvas.restoreToCount(countId)

        CanvasUtils2.recycleCanvas(originCanvas)
        return originalBitmapLayer
    }

    //内部使用函数集合
    companion object{
        /**
         * Each call returns a new processor. The lazy processor property calls it once per layer.
         */
        fun createProcessor(): RecycleProcessor = RecycleProcessor()

        // 任务结束时通知
        private fun onJobCompleted(throwable: Throwable?) {
            MessageBus.INSTANCE.hideLoad()
        }
    }

}

/*
 * Lets the user brush strokes over an image, sends the current preview image to an erase
 * controller, and layers the returned masks over the original picture. Drag callbacks build
 * strokes in a shared BrushMaskRenderer. The end of a gesture that drew strokes calls saveResult,
 * which processes previewBitmap and keeps the result as maskBitmap. mergeMaskIntoLayer then folds
 * maskBitmap into displayBitmap, and composeLayers redraws originalBitmap plus displayBitmap into
 * previewBitmap, so merging must come before composing. Each saved result is recorded in the
 * history stack, and onStateUpdate later restores displayBitmap from a history state.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.view.MotionEvent
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.commont.widget.slider.SliderCompat
import com.ralbenex.photoeraser.PhotoEraserActivity
import kotlin.properties.Delegates
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The view supplies the current drawable, the draw matrix and a cache map, and scope runs the
 * controller's preview jobs.
 */
open class PhotoEraserView(
    val view: OrgDrawProxyView, val scope: CoroutineScope
) : BaseSession, ImageCacheModel.Listener, SourceChangeListener, BaseCanvasView, PaintSource, SliderCompat.TouchTrackingListener {
    /**
     * The lazy value is read at once at construction by eraser below, so the view's cacheMap and
     * draw matrix must be usable before this session is created.
     */
    private val maskRenderer: BrushMaskRenderer by lazy {
        obtainEraserHelper(this)
    }
    private val eraser: StrokeRenderer = StrokeRenderer(maskRenderer)
    /**
     * This is null when the view has no drawable. previewBitmap starts as this same object, and
     * composeLayers copies it before drawing so the original is never cleared.
     */
    val originalBitmap: Bitmap? = view.getCurrentDrawable()?.let { CacheBitmapResolver.toBitmap(it) }
    var previewBitmap //预览图
            : Bitmap? = originalBitmap

    init {
        // The stroke overlay is drawn in red at alpha 100 of 255, so the image stays visible
        // underneath it.
        eraser.setColor(Color.argb(100, 255, 0, 0))
        eraser.setTransformEnabled(false)
    }

    private val busyGuard = ClickThrottle()
    private val paint by lazy {
        createPaint()
    }
    /**
     * Every assignment fires changeListener, including the ones made in awaitSaveOperate on the IO
     * dispatcher, so the listener runs on whichever thread assigns the value.
     */
    var operate: DrawState? by Delegates.observable(null) { property, oldValue, newValue ->
        changeListener?.invoke(property, oldValue, newValue)
    }

    val stack: RecycleProcessor by lazy {
        createHistory()
    }

    private var controller: EffectEraseController? = null
    var displayBitmap: Bitmap? = null

    //生成的遮罩图
    private var maskBitmap: Bitmap? = null

    private var isDragging = false

    var changeListener: ((property: KProperty<*>, oldValue: DrawState?, newValue: DrawState?) -> Unit)? = null

    /**
     * A pending IdentityOperate is first turned into an image source, and a null operate yields a
     * fresh ClearTool.
     */
    override suspend fun fetchState(): DrawState {
        val mOperate = operate
        if (mOperate is IdentityOperate) {
            return mOperate.awaitSaveOperate()
        }
        return if (operate == null) ClearTool() else operate!!
    }

    /**
     * This is a placeholder state set after each recorded save. It draws the image unchanged until
     * awaitSaveOperate turns the pending layers into a cached ImageSource2.
     */
    inner class IdentityOperate : DrawState {
        override fun draw(resources: PaintResources, image: ImageWrapper): ImageWrapper {
            return image
        }

        suspend fun awaitSaveOperate(): DrawState {
            // The mask is merged before composing so that previewBitmap includes it.
            mergeMaskIntoLayer()
            composeLayers()
            //生成新的图片输入源
            withContext(Dispatchers.IO) {
                // If displayBitmap is null, operate becomes null and the caller gets a ClearTool.
                operate = displayBitmap
                    ?.let { ImageWrapper.fromBitmap(it) }
                    ?.let { CacheBitmapResolver.getCacheKey(it) }
                    ?.let { ImageSource2(it) }
            }
            return if (operate == null) ClearTool() else operate!!
        }

        override fun recycle() {}
    }

    /**
     * When there is no displayBitmap, a new ARGB_8888 bitmap the size of the mask becomes
     * displayBitmap. Otherwise the mask is drawn at the origin onto the existing displayBitmap
     * without scaling.
     */
    open fun mergeMaskIntoLayer() {
        // 将maskBitmap 合并在 displayBitmap
        val mask = maskBitmap ?: return
        val targetBitmap = displayBitmap
        if (targetBitmap == null) {
            val newBitmap = Bitmap.createBitmap(mask.width, mask.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(newBitmap)
            with(BitmapUtils) { mask.drawAtOrigin(canvas) }
            displayBitmap = newBitmap
        } else {
            drawOnto(targetBitmap, mask)
        }
        // Clearing the mask makes a second call a no-op and stops onDraw from drawing the mask
        // twice.
        maskBitmap = null
    }

    /**
     * 把当前操作记入历史，之后以 IdentityOperate 作为当前操作
     */
    open suspend fun awaitRecordSave() {
        // fetchState resolves any earlier IdentityOperate first, so the history receives a
        // concrete state rather than the placeholder.
        val process = fetchState()
        stack.recycleItem(process)
        operate = IdentityOperate()
    }

    /**
     * 若当前操作是 IdentityOperate，则先把它转换成可保存的操作
     */
    private suspend fun flushIdentityOperate() {
        val mOperate = operate
        if (mOperate is IdentityOperate) {
            operate = mOperate.awaitSaveOperate()
        }
    }

    /**
     * The renderer is shared under its class name in the view's cache. If another kind of object
     * holds that key, the problem is reported and a fresh renderer is used without being stored.
     */
    private fun obtainEraserHelper(owner: PhotoEraserView): BrushMaskRenderer {
        val name = BrushMaskRenderer::class.java.name
        val cache = owner.view.cacheMap
        return (if (cache.contains(name)) {
            val cached = cache.get(name)
            if (cached !is BrushMaskRenderer) {
                ErrorReporter.report(
                    RuntimeException(
                        "key{" + name + "} 重复了！" +
                                " 需要的的是 " + BrushMaskRenderer::class.java.canonicalName + " ,发现的是 " + cached
                    )
                )
                BrushMaskRenderer()
            } else {
                cached
            }
        } else {
            val created = BrushMaskRenderer()
            cache.put(0, name, created)
            created
        }).apply {
            // The draw matrix is applied to cached renderers too, not only to new ones.
            setTransform(owner.view.getDrawMatrix())
        }
    }

    /**
     * Gets operate key.
     *
     * @return the operate key
     */
    val operateKey: String
        get() = (operate as? ImageSource2)?.key ?: ""

    /**
     * This is registered as the slider's reset listener, and onTouchUp as its drag-end listener.
     * Both toggle the brush preview drawn in onDraw.
     */
    private fun onTouchDown(slider: SliderScope) {
        isDragging = true
        view.invalidate()
    }

    private fun onTouchUp(slider: SliderScope) {
        isDragging = false
        view.invalidate()
    }

    override fun onStartTrackingTouch(compat: SliderCompat) {
        isDragging = true
        view.invalidate()
    }

    override fun onStopTrackingTouch(compat: SliderCompat) {
        isDragging = false
        view.invalidate()
    }

    override suspend fun undo() {
        stack.emitRecycled(this)
    }

    override suspend fun redo() {
        controller?.selectedIndex = 0
        stack.storeRecycled(this)
    }

    /**
     * The width is stored as the brush radius. onDraw halves it for the preview circle, so 40
     * gives a circle of radius 20.
     */
    fun setStrokeWidthInternal(width: Float) {
        maskRenderer.setBrushRadius(width)
        view.invalidate()
    }

    private fun onSizeChange(slider: SliderScope, value: Float, fromUser: Boolean) {
        setStrokeWidthInternal(value)
    }

    open fun saveResult() {
        val eraseController = controller ?: return
        // A new erase is skipped within busyGuard's throttle window of the last one.
        if (busyGuard.isThrottled()) return
        eraseController.launchPreview(scope, true) a@{
            // A placeholder state is resolved before any layer changes, so its image source
            // reflects the layers as they were saved.
            flushIdentityOperate()
            // A mask left by an earlier withChangeEffect preview is merged and composed first, so
            // processing starts from an image that already includes earlier results.
            if (maskBitmap != null) {
                mergeMaskIntoLayer()
                withContext(Dispatchers.IO) {
                    composeLayers()
                }
            }
            val src = previewBitmap
            if (src == null) {
                cancel()
                return@a
            }
            // If the job is cancelled during processing, the drawn strokes are discarded. The
            // handler is removed in the finally block so it cannot fire after processing has
            // finished.
            val onCancel: (Throwable?) -> Unit = {
                maskRenderer.strokesValue.clear()
                view.invalidate()
            }
            invokeOnCancellation(onCancel)
            val resultImage = try {
                eraseController.processImage(src, this)
            } finally {
                removeCancellationHandler(onCancel)
            }
            eraseController.hint?.takeIf { it.isNotEmpty() }?.let { m ->
                MessageBus.INSTANCE.postToastText(m, 2000, PhotoEraserActivity::class.java)
            }
            // Strokes are cleared whether or not processing returned an image.
            maskRenderer.strokesValue.clear()
            view.invalidate()
            if (resultImage == null) {
                cancel()
                return@a
            }
            // The result stays a pending mask until the next merge, and awaitRecordSave records
            // the state that was current before it.
            maskBitmap = resultImage
            awaitRecordSave()
            eraseController.selectedIndex = 1
            view.invalidate()
        }
    }

    /**
     * displayBitmap is used if present, otherwise maskBitmap. The result is null when neither
     * exists or the input is empty.
     */
    open suspend fun renderLayer(input: ImageWrapper): ImageWrapper? {
        val sourceBitmap = displayBitmap ?: maskBitmap ?: return null
        if (input.isEmpty())
            return null
        val subRect = Rect()
        input.getBounds(subRect)
        val canvas = CanvasPool.obtainCanvas()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        // A BitmapLayer input is drawn into directly and returned. Any other input is first copied
        // into a new bitmap.
        val layer = if (input is BitmapLayer) {
            canvas.setBitmap(input.getBitmap())
            input
        } else {
            val bitmap = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888)
            canvas.setBitmap(bitmap)
            input.draw(canvas, paint)
            BitmapLayer(bitmap)
        }
        // The source is scaled to the input's bounds.
        canvas.drawBitmap(sourceBitmap, null, subRect, paint)
        val mask = maskBitmap
        // The mask is drawn on top only when the source was displayBitmap. When there is no
        // displayBitmap the source is the mask itself, and drawing it again would double it.
        if (sourceBitmap != mask && mask != null) {
            with(BitmapUtils) { mask.drawRectIfAlive(canvas, null, subRect, paint) }
        }
        CanvasPool.recycleCanvas(canvas)
        return layer
    }

    /**
     * The source is drawn at the origin with the shared paint and is not scaled.
     */
    private fun drawOnto(preview: Bitmap?, src: Bitmap) {
        val canvas = CanvasPool.obtainCanvas()
        if (preview != null) {
            canvas.setBitmap(preview)
        }
        canvas.drawBitmap(src, 0f, 0f, paint)
        CanvasPool.recycleCanvas(canvas)
    }

    override fun onTranslate(dx: Float, dy: Float) {
        super.onTranslate(dx, dy)
        controller?.disableIfFirstSelected()
        controller?.dismissSwitchGuide()
    }

    override fun onDragStart(event: MotionEvent, touchX: Float, touchY: Float) {
        controller?.selectedIndex = 0
        maskRenderer.startStroke(touchX, touchY)
        view.invalidate()
    }

    override fun onGestureStart() {}

    /**
     * Gestures that left no strokes, such as pans, never start processing.
     */
    override fun onGestureEnd() {
        if (maskRenderer.strokesValue.isEmpty()) return
        saveResult()
    }

    override fun getPainter(): ToggleStateSource {
        return stack
    }

    override fun hitTest(x: Float, y: Float): Boolean {
        return HitTester.hitTest(view, x, y)
    }

    /**
     * Pending changes exist exactly when the history stack is not empty.
     */
    override fun hasPendingChanges(): Boolean {
        return !stack.isHistoryEmpty
    }

    override fun cancelDrag() {
        maskRenderer.finishStroke()
        controller?.disableIfFirstSelected()
    }

    /**
     * Only the path is reset here. The stroke list is cleared separately in saveResult.
     */
    override fun cancel() {
        maskRenderer.pathValue.reset()
        view.invalidate()
    }

    /**
     * Drawing order: the image, then displayBitmap, then maskBitmap, then the stroke overlay. All
     * are drawn in image coordinates through the matrix and clipped to the image bounds.
     */
    override fun onDraw(canvas: Canvas, matrix: Matrix, image: ImageWrapper?) {
        if (image == null) return
        canvas.save()
        canvas.concat(matrix)
        canvas.clipRect(0f, 0f, image.getWidth().toFloat(), image.getHeight().toFloat())
        image.drawAt(canvas, 0f, 0f, null)
        with(BitmapUtils) {
            displayBitmap?.drawAtOrigin(canvas)
            maskBitmap?.drawAtOrigin(canvas)
        }
        eraser.draw(
            canvas, image.getWidth(), image.getHeight()
        )

        // Restoring the canvas before the brush preview places the circle in view coordinates,
        // centred on the view.
        canvas.restore()
        if (isDragging) {
            // 拖动滑块时在中心绘制笔刷大小预览，绘制后恢复画笔原来的颜色和样式
            val color = paint.color
            val style = paint.style
            paint.color = Color.WHITE
            paint.style = Paint.Style.FILL
            canvas.drawCircle(view.getWidth() / 2f, view.getHeight() / 2f, getStrokeWidth() / 2f, paint)
            paint.color = color
            paint.style = style
        }
    }

    override fun onDragMove(event: MotionEvent, touchX: Float, touchY: Float) {
        maskRenderer.extendStroke(touchX, touchY)
        view.invalidate()
    }

    override fun onDragTransform(event: MotionEvent, touchX: Float, touchY: Float) {
        maskRenderer.finishStroke(touchX, touchY)
        view.invalidate()
    }

    /**
     * Bind.
     *
     * @param eraseController the controller
     */
    fun bindStack(eraseController: EffectEraseController) {
        // The controller is stored before the listeners are registered, and the brush radius is
        // synced to the slider's current value.
        controller = eraseController
        setStrokeWidthInternal(eraseController.sliderConfig.getValue())
        eraseController.sliderConfig.addOnValueChangedListener(this::onSizeChange)
        eraseController.sliderConfig
            .addResetListener(this::onTouchDown)
        eraseController.sliderConfig
            .addDragEndListener(this::onTouchUp)
        eraseController.registerProcessCallback(this::withChangeEffect)
        eraseController.attachEngine(maskRenderer)
    }

    /**
     * @param effect 回调，提供任务和预览图，返回是否结束任务以及新的遮罩图
     * @return 始终为 false
     */
    fun withChangeEffect(
        effect: suspend (CancellationState, Bitmap) -> Pair<Boolean, Bitmap>?
    ): Boolean {
        val preview: Bitmap = previewBitmap ?: return false
        val eraseController = controller ?: return false
        updateWindowOffset(eraseController.previewController, view)
        eraseController.launchPreview(scope, false) m@{
            // The effect receives the running job and the preview image. A null result ends the
            // job by resetting the stroke path.
            val result = effect(this, preview)
            LogUtil.d("test_", "=======> $result")
            if (result == null) {
                cancel()
                return@m
            }
            eraseController.hint?.takeIf { it.isNotEmpty() }?.let { m ->
                MessageBus.INSTANCE.postToastText(m, 2000, PhotoEraserActivity::class.java)
            }
            // The new mask replaces any pending one. It is merged later, by saveResult or
            // awaitSaveOperate.
            maskBitmap = result.second
            view.invalidate()
            // When the first value is false, the stroke path is kept so the effect can continue.
            if (!result.first) return@m
            cancel()
        }
        return false
    }

    override fun getStrokeWidth(): Float {
        return maskRenderer.getBrushRadius()
    }

    open fun composeLayers() {
        var target = previewBitmap ?: return
        // On the first call previewBitmap is still originalBitmap, so a mutable copy is made.
        // Later calls redraw that copy in place.
        if (target == originalBitmap) {
            target = target.copy(Bitmap.Config.ARGB_8888, true)
        }
        val canvas = Canvas(target)
        // Clearing first keeps earlier content from showing through where displayBitmap is
        // transparent.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        originalBitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        displayBitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        previewBitmap = target
    }

    private fun createPaint(): Paint {
        return Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    }

    private fun createHistory(): RecycleProcessor {
        return RecycleProcessor()
    }

    override suspend fun onStateUpdate(input: DrawState) {
        // A source with a different key replaces displayBitmap with its layer's bitmap, and the
        // old one is recycled on the main thread. The same key keeps the current displayBitmap.
        // Any other state clears it.
        if (input is ImageSource2) {
            if (input.key != operateKey) {
                val inputWrapper = input.getLayer()
                withContext(Dispatchers.Main) {
                    val result = displayBitmap
                    displayBitmap = inputWrapper?.getBitmap()
                    result?.recycle()
                }
            }
        } else {
            withContext(Dispatchers.Main) {
                val result = displayBitmap
                displayBitmap = null
                result?.recycle()
            }
        }
        operate = input
        // The preview is rebuilt from the restored layers on the caller's dispatcher.
        composeLayers()
    }
}

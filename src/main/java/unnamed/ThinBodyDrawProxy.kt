package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.view.MotionEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toIntSize
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ralbenex.bodybeautify.controller.thinbody.component.ComponentManager
import com.ralbenex.bodybeautify.controller.thinbody.component.MotionInputScopeImpl
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * 用于处理瘦身，瘦腰功能的触摸事件代理，
 * 将触摸事件，参数等传递给特效执行器或渲染器等。
 */
class ThinBodyDrawProxy constructor(
    val context: Context,
    val lifecycleOwner: LifecycleOwner,
    val view: OrgDrawProxyView,
) : BaseLayer(), ObservableMatrix.ChangeListener {

    private val paint
        get() = paintLazy.value
    private val canvasState
        get() = canvasStateLazy.value
    private val motionScope
        get() = scopeLazy.value

    val processor: BitmapSlimProcessor
    val paintLazy: Lazy<Paint>
    var mSizePacked: Size
    var mSize: IntSize
    val canvasStateLazy: Lazy<CanvasDrawState>
    /**
     * Taken from the view's current drawable when the proxy is built. When it is null, bitmapSize
     * becomes IntSize.Zero and no slim task is launched.
     */
    val bitmap: Bitmap?
    var exeResponse: SlimResponse? = null
    private val scopeLazy: Lazy<MotionInputScopeImpl>
    /**
     * Set by dirty() from componentManager.isChanged() and read by applyIfDirty() to decide
     * whether to restore the snapshot.
     */
    var needComputer: Boolean = false

    // 待执行的瘦身参数
    var pendingParam: SlimResponse? = null
    val componentManager: ComponentManager

    /**
     * The processor receives this as a function reference rather than a list, so each call reads
     * the current matrix and picks up pan or zoom changes made after launch.
     */
    private fun getSlimParameter(): List<SlimExecuteParameter> {
        return componentManager.getSlimPoints(matrix, bitmapSize)
    }

    val bitmapSize: IntSize // 图像大小

    var bitmapLayer : BitmapLayer? = null

    /**
     * Wraps the view's draw matrix and is installed back into the view. View-side matrix changes
     * therefore reach onChanging and onChanged.
     */
    val matrix: ObservableMatrix

    /**
     * Order matters here: componentManager is created before the matrix listener is attached,
     * because both callbacks use it. bitmap is read before bitmapSize and the slim launch, which
     * both depend on it.
     */
    init {
        bitmap = view.getCurrentDrawable()?.let { it.bitmap }
        processor = BitmapSlimProcessor(context)
        paintLazy = lazy {
            Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
        }
        // View width and height are read once here. If they are not laid out yet, size() or
        // sizePacked() must update them later.
        mSizePacked = Size(view.width.toFloat(), view.height.toFloat())
        mSize = mSizePacked.toIntSize()
        canvasStateLazy = lazy { CanvasDrawState(context) }
        scopeLazy = lazy {
            // Each gesture the motion scope produces goes to processTouchEvent, which hands it to
            // componentManager with the current matrix.
            MotionInputScopeImpl(context, lifecycleOwner.lifecycleScope) {
                retryGesture {
                    processTouchEvent(this)
                }
            }
        }

        componentManager = ComponentManager(
            context = context,
            forwardGesture = { view.renderer.onTouchEvent(it) },
            clipBounds = { view.renderer.getImageRect() },
            clearExecutor = { clearTouch() },
            invalidate = { view.invalidate() })
        bitmapSize = bitmap?.let { IntSize(it.width, it.height) } ?: IntSize.Zero
        matrix = ObservableMatrix(view.getDrawMatrix()).also { view.setDrawMatrix(it) }.apply {
            setListener(this@ThinBodyDrawProxy)
        }

        val viewWidth = view.width.toFloat()
        val viewHeight = view.height.toFloat()
        val cx = viewWidth / 2f
        val cy = viewHeight / 2f
        // Half the shorter view side. For a 1080x1920 view, min is 1080 and the radius is 540, so
        // with 40dp at density 3 (120px) sideLength is 1080 + 120 = 1200.
        val radius = (viewWidth.coerceAtMost(viewHeight) / 2f).roundToInt()

        // 设置初始位置
        val sideLength = radius * 2f + with(componentManager) { 40.dp.toPx() }
        componentManager.setBoundsSize(Size(sideLength, sideLength))
        componentManager.setCenter(Offset(cx, cy))
        componentManager.setRadius(radius, radius)

        // 如果存在位图，则直接执行瘦身任务，收集多段顶点结果对象
        if (this.bitmap != null) {
            // Runs in lifecycleScope, so the task stops when the owner's lifecycle ends. Every
            // result passed to onResult replaces exeResponse and the preview bitmap.
            lifecycleOwner.lifecycleScope.launch {
                processor.processWithSlim(
                    bitmap = this@ThinBodyDrawProxy.bitmap,
                    getParameters = this@ThinBodyDrawProxy::getSlimParameter,
                    onResult = { result ->
                        exeResponse = result

                        // 收集结果时，将结果渲染位图画布预览
                        // 打印时临时指定日志堆栈参数，结束后恢复原值
                        val methodOffset = AppLog.config.methodOffset
                        val methodCount = AppLog.config.methodCount
                        if (AppLog.config.isEnabled) {
                            // The current stack settings are saved under a lock and the earlier
                            // values are set for the print. In finally they are restored only if
                            // no other writer changed them in between, so a concurrent change is
                            // not overwritten.
                            val savedOffset: Int
                            val savedCount: Int
                            synchronized(AppLog.config) {
                                savedOffset = AppLog.config.methodOffset
                                savedCount = AppLog.config.methodCount
                            }
                            AppLog.config.methodOffset = methodOffset
                            AppLog.config.methodCount = methodCount
                            try {
                                AppLog.print("ThinBodyTouchDrawProxy onCollect: ", result)
                            } finally {
                                synchronized(AppLog.config) {
                                    if (AppLog.config.methodOffset == methodOffset && AppLog.config.methodCount == methodCount) {
                                        AppLog.config.methodOffset = savedOffset
                                        AppLog.config.methodCount = savedCount
                                    }
                                }
                            }
                        }

                        if (bitmapLayer == null) {
                            // The first result creates the layer and later results only swap its
                            // bitmap. isModified relies on this by comparing the layer's bitmap
                            // with the source.
                            bitmapLayer = BitmapLayer(result.bitmap)
                        } else {
                            bitmapLayer?.setBitmap(result.bitmap)
                        }

                        view.invalidate()
                    })
            }
        }
        // Advances the processor frame counter at the end of construction, as happens on every
        // clearTouch.
        clearTouch()
    }

    /**
     * This override and the pointer overrides below only delegate to BaseLayer.
     */
    override fun getStrokeWidth(): Float {
        return super.getStrokeWidth()
    }

    override fun drawPreview(canvas: Canvas, matrix: Matrix, resourceCache: ImageWrapper?): Boolean {
        return super.drawPreview(canvas, matrix, resourceCache)
    }

    override fun onPointerUp(motionEvent: MotionEvent) {
        super.onPointerUp(motionEvent)
    }

    override fun onInterceptTouch(motionEvent: MotionEvent): Boolean {
        return super.onInterceptTouch(motionEvent)
    }

    override fun onPointerMove(motionEvent: MotionEvent) {
        super.onPointerMove(motionEvent)
    }

    /**
     * Both callbacks pass this.matrix, the observable, instead of the argument, so
     * componentManager always works with the matrix the view draws with.
     */
    override fun onChanging(matrix: Matrix) {
        componentManager.beforeMatrixChange(this.matrix)
    }

    override fun onChanged(matrix: Matrix) {
        componentManager.afterMatrixChange(this.matrix)
    }

    /**
     * Compares by identity. It stays false until a processed result has replaced the source bitmap
     * in the layer.
     */
    override fun isModified(): Boolean {
        val layer = bitmapLayer ?: return false
        return layer.getBitmap() !== bitmap
    }

    /**
     * Draws the processed layer when present, otherwise resourceCache, then the component overlay
     * through a Compose draw scope sized by mSizePacked. Returns true only when an image layer was
     * drawn.
     */
    override fun draw(canvas: Canvas, matrix: Matrix, resourceCache: ImageWrapper?): Boolean {
        val operateLayer = bitmapLayer ?: resourceCache
        operateLayer?.draw(canvas, matrix, paint)
        val drawState = canvasState
        val drawSize = mSizePacked
        drawState.canvasHolder.drawInto(canvas) {
            drawState.drawScope.draw(drawState.density, drawState.layoutDirection, this, drawSize) {
                componentManager.draw(drawState.drawScope)
            }
        }
        return operateLayer != null
    }

    override fun onPointerCancel(motionEvent: MotionEvent) {
        super<BaseLayer>.onPointerCancel(motionEvent)
    }

    override fun onPointerDown(event: MotionEvent) {
        super<BaseLayer>.onPointerDown(event)
    }

    /**
     * ACTION_DOWN is also forwarded to the renderer. Every event then goes to the motion scope
     * with the integer size, and returning true consumes the whole stream.
     */
    override fun handleTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            view.renderer.onTouchEvent(event)
        }
        motionScope.processEvent(event, mSize)
        return true
    }

    private suspend fun processTouchEvent(source: TouchEventSource) {
        componentManager.handleGesture(source, matrix)
    }

    override fun onSelected() {
    }

    override fun onUnselected() {
    }

    /**
     * Gives the view a plain Matrix copy, which detaches the observable so no more change
     * callbacks fire. Pointer input is cancelled only if the scope was already created, to avoid
     * building it just to cancel it.
     */
    override fun release() {
        view.setDrawMatrix(Matrix(matrix))
        if (scopeLazy.isInitialized()) {
            motionScope.cancelPointerInput()
        }
        lifecycleOwner.lifecycleScope.launch {
            processor.releaseEgl()
        }
    }

    /**
     * Uses the parameters captured by copyBitmap when present, otherwise recomputes the slim
     * points from the current matrix and bitmap size.
     */
    suspend fun buildOutput(): LayeredCache<*, *>? {
        val slim = pendingParam?.parameters ?: getSlimParameter()
        val result1 = ThinBodyEffect().applyThinBody(slim)
        return result1
    }

    fun withStrength(strength: Float): ThinBodyDrawProxy {
        componentManager.setStrength(strength)
        return this
    }

    fun withComponent(component: ComponentManager.Listener?): ThinBodyDrawProxy {
        componentManager.setComponent(component)
        return this
    }

    /**
     * Restores the snapshot only when the last dirty() call found changes.
     */
    fun applyIfDirty(): ThinBodyDrawProxy {
        if (needComputer) {
            componentManager.restoreSnapshot()
        }
        return this
    }

    /**
     * pendingParam is overwritten even when exeResponse is null, which clears earlier captured
     * parameters. The returned copy is a mutable ARGB_8888 bitmap.
     */
    fun copyBitmap(): Bitmap? {
        pendingParam = exeResponse
        if (exeResponse == null) {
            return null
        }

        return exeResponse?.bitmap?.copy(Bitmap.Config.ARGB_8888, true)
    }

    /**
     * Keeps the float size used for drawing and the integer size used for touch input in step.
     */
    fun sizePacked(size: Size) {
        mSizePacked = size
        mSize = mSizePacked.toIntSize()
    }

    fun size(newWidth: Int, newHeight: Int) {
        sizePacked(Size(width = newWidth.toFloat(), height = newHeight.toFloat()))
    }

    /**
     * isChanged is read before snapshot(), so needComputer reflects the state as it was before
     * this snapshot.
     */
    fun dirty(): ThinBodyDrawProxy {
        needComputer = componentManager.isChanged()
        componentManager.snapshot()
        return this
    }

    /**
     * Only advances the processor frame counter, and componentManager calls it through its
     * clearExecutor callback.
     */
    fun clearTouch() {
        processor.incrementFrame()
    }

}

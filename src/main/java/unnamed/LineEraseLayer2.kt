/*
 * Lets the user erase parts of an image by drawing strokes on it, and keeps the result as a
 * separate edited bitmap drawn over the untouched original. Touch events from BaseGestureView
 * build the on-screen finger trail and record whether any touch landed on the displayed image.
 * erase or eraseSuspending fills the brush's stroke list, runs the processor on the
 * original-plus-edits composite, pushes an undo entry and paints the result onto the edited bitmap
 * on the main thread. The edited bitmap is tied to documentCacheId, whose id is made on demand by
 * storing that bitmap in imageStore.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.view.MotionEvent

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.ralbenex.photoeraser.controller.lineerase.EraseEditor
import com.ralbenex.photoeraser.controller.lineerase.stack.LineEraseStackCollector

import java.util.UUID

import com.ralbenex.codeutils.AppUtils

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext

open class LineEraseLayer2(val host: OrgDrawProxyView) : BaseGestureView() {
    /**
     * Null exactly when there is no edited bitmap, because updateEditedBitmap creates or drops it
     * together with editedBitmap; it pairs that bitmap with a cached id string.
     */
    private var documentCacheId: GenerationCachedString? = null

    // The bitmap paint; BaseGestureView's getPaint() is the stroke's.
    @get:JvmName("getBitmapPaint")
    val paint = PaintHelper.newPaint()
    /**
     * Becomes true only through markErased and stays true until reset.
     */
    var hasErased = false
        private set
    var erasingState: MutableState<Boolean> = mutableStateOf(false)

    var scope: CoroutineScope = GlobalScope
    /**
     * Returns null without an edited bitmap and the cached id when one exists; otherwise it stores
     * the bitmap in imageStore under a fresh UUID and caches that key, so later calls give the
     * same id.
     */
    fun getOrCreateDocumentId(): String? {
        val cached = documentCacheId ?: return null
        if (null != cached.getCachedValue()) {
            return cached.getCachedValue()
        }

        val uuidStr = UUID.randomUUID().toString()
        imageStore.put(uuidStr, cached.bitmap)
        cached.setCachedValue(uuidStr)

        return uuidStr
    }

    /**
     * The layer is not a view, so redraws go through the host.
     */
    fun invalidate() {
        host.invalidate()
    }

    override fun onTouchCancel() {
        super.onTouchCancel()
        invalidate()
    }

    /**
     * Each touch handler calls super first so the base path is updated, then redraws the trail,
     * then tests the point with markErased.
     */
    override fun onTouchDown(event: MotionEvent, x: Float, y: Float) {
        super.onTouchDown(event, x, y)
        invalidate()
        markErased(x, y)
    }

    override fun onTouchMove(event: MotionEvent, x: Float, y: Float) {
        super.onTouchMove(event, x, y)
        invalidate()
        markErased(x, y)
    }

    override fun onTouchUp(event: MotionEvent, x: Float, y: Float) {
        super.onTouchUp(event, x, y)
        invalidate()
        markErased(x, y)
    }

    /**
     * Wraps the host's current draw matrix; init installs it on the host and release gives the
     * host a plain Matrix copy back.
     */
    val transform: ObservableMatrix = ObservableMatrix(host.getDrawMatrix())

    private val editStackLazy = lazy {
        ContentEmitter<EraseEditor, LineEraseStackCollector>()
    }
    val editStack by editStackLazy

    /**
     * The store is opened on first access, such as the first getOrCreateDocumentId call.
     */
    private val imageStoreLazy = lazy {
        BitmapCache.create("line_erase").apply {
            open()
        }
    }
    val imageStore by imageStoreLazy

    // 优先复用宿主缓存中的画笔渲染器，类型不符时上报并新建
    private val pathBrushLazy = lazy{
        val name = BrushMaskRenderer::class.java.name

        // When the type does not match, the new renderer is not put into the cache, so the key
        // keeps the other object.
        val o = if (host.cacheMap.containsKey(name)) {
            val t = host.cacheMap.get(name)
            if (t !is BrushMaskRenderer) {
                AppFeatures.reportException(
                    RuntimeException(
                        "key{$name} 重复了！" +
                        " 需要的的是 ${BrushMaskRenderer::class.java.canonicalName} ,发现的是 ${t}"))
                BrushMaskRenderer()

            } else {
                t
            }
        } else {
            val o = BrushMaskRenderer()
            host.cacheMap.put(0,name,o)
            o
        }

        val value = o as BrushMaskRenderer
        // The renderer can be shared through the host cache, so release sets join and cap back to
        // ROUND.
        value.setTransform(transform)
        value.paintValue.strokeJoin = Paint.Join.BEVEL
        value.paintValue.strokeCap = Paint.Cap.SQUARE

        value
    }

    private val processorLazy = lazy{
        // The flag is read once, when processor is first used; building the processor also builds
        // brush.
        val flag = AppFeatures.isFeatureSix()

        // Built once, on first use of processor, with the app's context as the other effects are.
        DefaultEffect(
            flag,
            AppUtils.getApplication(),
            brush)
    }
    val processor by processorLazy

    val brush by pathBrushLazy


    /**
     * 维护独立的编辑后 Bitmap
     */
    var editedBitmap : Bitmap? = null
        /**
         * Changed only through updateEditedBitmap, which keeps documentCacheId in step.
         */
        private set

    val documentId : String?
        get() = documentCacheId?.getCachedValue()

    var brushSize: Int = 0

    /**
     * Generation of editedBitmap when the composite was last built; Int.MAX_VALUE stands for no
     * edited bitmap.
     */
    private var cachedGeneration: Int = 0

    fun pushToStack(item: LineEraseStackCollector) {
        editStack.pushUndo(item)
    }

    init {
        // The trail stroke is 1dp white with a dark shadow of the same radius.
        val sw = SizeUtils.dp(1f)
        getPaint().apply {
            strokeWidth = sw
            color = 0xFFFFFFFF.toInt()
            setShadowLayer(sw, 0f, 0f, Color.parseColor("#99000000"))
        }

        host.setDrawMatrix(transform)
    }

    /**
     * Taken once, at construction, from the host's drawable; null if the host had none, which
     * makes isEditable false and composeResultBitmap return null.
     */
    val originalBitmap: Bitmap? = host.getCurrentDrawable()?.let { CacheBitmapResolver.toBitmap(it) }

    override fun getPaint(): Paint = super.getPaint()
    override fun getPath(): Path = super.getPath()

    /**
     * The brush and processor are touched only if already built, so release never creates them.
     */
    override fun release() {
        super.release()
        host.setDrawMatrix(Matrix(transform))

        if (pathBrushLazy.isInitialized()) {
            brush.clearAll()
            brush.paintValue.apply {
                strokeJoin = Paint.Join.ROUND
                strokeCap = Paint.Cap.ROUND
            }
        }

        if (processorLazy.isInitialized()) {
            processor.setup()
        }
    }

    /**
     * True once an edited bitmap exists, even one getOrCreateEditedBitmap just made and that is
     * still blank.
     */
    override fun hasEdit(): Boolean = editedBitmap != null
    override fun hitTest(x: Float, y: Float): Boolean = false
    override fun reset() {
        super.reset()
        // Clearing hasErased here is the only way it returns to false.
        hasErased = false
    }


    /**
     * 总图：原图叠加上用户编辑过的底板
     * 复用画布，减少内存抖动
     */
    fun composeResultBitmap(): Bitmap? {
        val base = originalBitmap ?: return null
        if (base.isRecycled) return null
        val cached = cachedBitmap
        // A bitmap's generationId changes when its pixels change, so drawing onto editedBitmap
        // forces a rebuild.
        val currentGeneration = editedBitmap?.generationId ?: Int.MAX_VALUE
        
        if (cached != null && cachedGeneration == currentGeneration && !cached.isRecycled) {
            return cached
        }
        
        cachedGeneration = currentGeneration
        // A reusable bitmap is wiped to transparent; if there is none, a new ARGB_8888 bitmap of
        // the original's size is made.
        val result = clearBitmap(cached) 
            ?: Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        
        val canvas = CanvasPool.obtainCanvas()
        canvas.setBitmap(result)

        // Original first, then the edits at the same origin, so transparent edit pixels show the
        // original through.
        canvas.drawBitmap(base, 0f, 0f, paint)
        editedBitmap?.let {
            canvas.drawBitmap(it, 0f, 0f, paint)
        }
        CanvasPool.recycleCanvas(canvas)

        return result
    }
    
    /**
     * 复用的 Bitmap 引用
     */
    private var cachedBitmap: Bitmap? = null
    
    /**
     * Returns null for a null or recycled bitmap; otherwise clears it in place and returns the
     * same instance.
     */
    fun clearBitmap(bitmap: Bitmap?): Bitmap? {
        bitmap ?: return null

        if (bitmap.isRecycled) {
            return null
        }
        bitmap.eraseColor(Color.TRANSPARENT)
        return bitmap
    }

    /**
     * Image and edits are drawn before the trail, so the finger path always sits on top.
     */
    override fun onDraw(canvas: Canvas, matrix: Matrix, drawable: ImageWrapper?) {

        // 所有层都用同一个变换
        drawContent(canvas, matrix, drawable, paint)

        // 用户手指轨迹层
        drawPath(canvas, matrix)
    }

    fun drawBitmapIfPresent(bitmap: Bitmap?, canvas: Canvas, matrix: Matrix, paint: Paint) {
        bitmap ?: return

        canvas.drawBitmap(bitmap, matrix, paint)
    }

    /**
     * The edited bitmap uses the same matrix as the image, and it has the original's pixel size,
     * so the two line up.
     */
    open fun drawContent(canvas: Canvas, matrix: Matrix, bmp: ImageWrapper?, paint: Paint = this.paint) {
        bmp?.draw(canvas, matrix, paint)

        editedBitmap?.also {
            drawBitmapIfPresent(it, canvas, matrix, paint)
        }
    }

    /**
     * 更新编辑后的 Bitmap
     */
    fun updateEditedBitmap(bitmap: Bitmap?) {
        // The run branch runs whenever the safe call yields null, which covers having no holder
        // yet; a null bitmap drops the holder, so documentId becomes null too.
        if (null != bitmap) {
            documentCacheId?.setBitmap(bitmap)?: run{
                documentCacheId = GenerationCachedString(bitmap)
            }
        } else {
            documentCacheId = null
        }
        editedBitmap = bitmap
    }

    open fun drawPath(canvas: Canvas, matrix: Matrix) {
        val path = this.getPath()
        val paint = this.getPaint()
        canvas.drawPath(path, paint)
    }

    /**
     * Precondition: originalBitmap must be non-null, or the !! throws; isEditable checks this. A
     * recycled edited bitmap is replaced by a new blank one of the original's size.
     */
    fun getOrCreateEditedBitmap(): Bitmap {
        if (null != editedBitmap && !editedBitmap!!.isRecycled) {
            return editedBitmap!!
        }

        return Bitmap.createBitmap(
            originalBitmap!!.width,
            originalBitmap!!.height,
            Bitmap.Config.ARGB_8888
        ).also {
            updateEditedBitmap(it)
        }
    }

    /**
     * 用 [pathGroupBuilder] 生成的路径擦除合成图，结果绘制到 [editedBitmap] 上
     * */
    suspend inline fun erase(
        transitionProvider: () -> LineEraseStackCollector? = { null },
        pathGroupBuilder: (PathSegmentList) -> Unit
    ): Boolean {
        // The processor works on the composite, so earlier edits are included in what gets erased.
        val base = composeResultBitmap() ?: return false
        if (base.isRecycled) return false

        val pathGroup = brush.strokesValue
        LogUtils2.e3("pathGroupBuilder")
        // The brush owns this list; it is cleared on each call so strokes from the last erase do
        // not carry over.
        pathGroup.clear()
        pathGroupBuilder(pathGroup)
        LogUtils2.e3("pathGroupBuilder",pathGroup.size)
        // With no strokes, nothing is processed and no undo entry is pushed.
        if (pathGroup.isEmpty()) {
            return false
        }
        
        // Cancellation is rethrown so the coroutine still stops; any other failure is logged and
        // counts as no result, so no undo entry is pushed and false is returned.
        val resultBitmap: Bitmap? = try {
            processor.coroutineProcess(base, pathGroup)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            LogUtils2.e3("coroutineProcess", e)
            null
        }

        resultBitmap?.also { newBitmap ->
            val transition = transitionProvider.invoke()
            LogUtils2.e3("transition", transition)
            if (null != transition) {
                pushToStack(transition)
            }

            LogUtils2.e3(newBitmap, getOrCreateEditedBitmap())
            // 更新编辑后的 Bitmap
            withContext(Dispatchers.Main){
                LogUtils2.e3("====>")
                val bitmap = getOrCreateEditedBitmap()
                val canvas = CanvasPool.obtainCanvas()
                canvas.setBitmap(bitmap)
                LogUtils2.e3("====>1")
                // The result is stretched to the edited bitmap's full bounds: a 500x400 result on
                // a 1000x800 image is scaled 2x.
                canvas.drawBitmap(newBitmap, null, Rect(0, 0, getOrCreateEditedBitmap().width, getOrCreateEditedBitmap().height), paint)
                LogUtils2.e3("====>2")
                CanvasPool.recycleCanvas(canvas)
            }
            LogUtils2.e3("================>")
        }

        // Redraws even on failure, so the trail is refreshed either way.
        invalidate()

        return resultBitmap != null
    }

    /**
     * Same steps as erase, but not inline, and the caller must pass transitionProvider.
     */
    suspend fun eraseSuspending(transitionProvider: () -> LineEraseStackCollector?, pathGroupBuilder: (PathSegmentList) -> Unit): Boolean {
        val base = composeResultBitmap() ?: return false
        if (base.isRecycled) return false

        val pathGroup = brush.strokesValue
        LogUtils2.e3("pathGroupBuilder")
        pathGroup.clear()
        pathGroupBuilder(pathGroup)
        LogUtils2.e3("pathGroupBuilder",pathGroup.size)
        if (pathGroup.isEmpty()) {
            return false
        }

        val resultBitmap: Bitmap? = try {
            processor.coroutineProcess(base, pathGroup)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            LogUtils2.e3("coroutineProcess", e)
            null
        }

        resultBitmap?.also { newBitmap ->
            val transition = transitionProvider.invoke()
            LogUtils2.e3("transition", transition)
            if (null != transition) {
                pushToStack(transition)
            }

            LogUtils2.e3(newBitmap, getOrCreateEditedBitmap())
            // 更新编辑后的 Bitmap
            withContext(Dispatchers.Main){
                LogUtils2.e3("====>")
                val bitmap = getOrCreateEditedBitmap()
                val canvas = CanvasPool.obtainCanvas()
                canvas.setBitmap(bitmap)
                LogUtils2.e3("====>1")
                canvas.drawBitmap(newBitmap, null, Rect(0, 0, getOrCreateEditedBitmap().width, getOrCreateEditedBitmap().height), paint)
                LogUtils2.e3("====>2")
                CanvasPool.recycleCanvas(canvas)
            }
            LogUtils2.e3("================>")
        }

        invalidate()

        return resultBitmap != null
    }

    open suspend fun drawSource(custom: ImageWrapper): ImageWrapper?
    {
        // Returns null when there are no edits or custom is empty.
        val base = editedBitmap ?: return null
        if (custom.isEmpty()) return null
        val bounds = Rect()
        custom.getBounds(bounds)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        val canvas = CanvasPool.obtainCanvas()

        // A BitmapLayer is drawn onto in place and returned as is; any other image is first copied
        // into a new bitmap wrapped as a BitmapLayer.
        val resultBitmap = if (custom is BitmapLayer) {
            canvas.setBitmap(custom.bitmap)
            custom
        } else {
            Bitmap.createBitmap(custom.width, custom.height, Bitmap.Config.ARGB_8888).also {
                canvas.setBitmap(it)
                custom.draw(canvas, paint)
            }.let { BitmapLayer(it) }
        }
        
        // The edited bitmap is scaled into custom's bounds; with bounds of 200x100 and a 1000x500
        // edited bitmap it shrinks 5x.
        canvas.drawBitmap(base, null, bounds, paint)
        CanvasPool.recycleCanvas(canvas)

        return resultBitmap
    }

    fun setDocumentId(documentId: String?) {
        // Has no effect when there is no edited bitmap, since the id lives on its holder.
        documentCacheId?.setCachedValue(documentId)
    }

    fun setEditedBitmapWithId(bitmap: Bitmap?, documentId: String? = null) {
        // The bitmap is set first so a holder exists for the id; with a null bitmap the id is
        // dropped.
        updateEditedBitmap(bitmap)
        setDocumentId(documentId)
    }

    /** The layer takes strokes while it has an image to erase on. */
    fun isEditable(): Boolean = originalBitmap?.isRecycled == false

    /** Draws an erase result over the edited bitmap, stretched to its size. */
    fun drawEraseResult(newBitmap: Bitmap) {
        // Same drawing as erase's main-thread step, but with no thread switch and no invalidate.
        val bitmap = getOrCreateEditedBitmap()
        val canvas = CanvasPool.obtainCanvas()
        canvas.setBitmap(bitmap)
        canvas.drawBitmap(newBitmap, null, Rect(0, 0, bitmap.width, bitmap.height), paint)
        CanvasPool.recycleCanvas(canvas)
    }

    fun markErased(x: Float, y: Float) {
        // Or-ing keeps it true once set; a touch outside the host's display rect leaves it
        // unchanged.
        this.hasErased = hasErased or host.renderer.displayRect().contains(x, y)
    }
}

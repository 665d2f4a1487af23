/*
 * Combines a photo on a zoomable canvas view with a movable hairstyle overlay and a hair-colour
 * mask. A hairstyle is loaded into a HairLayerView that sits over the photo. Deltas from the
 * observed draw matrix are added to that layer's matrix, so it follows pan and zoom. The stack
 * index from the bound HairstyleColorState chooses which touch tool gets events. Brushed strokes
 * are drawn into maskedBitmap, and refreshMask uses that mask to tint a cached copy of the photo,
 * which is drawn in place of the original. buildRenderParams and then renderHairBitmap turn the
 * on-screen state into image-space parameters and a full-size composited bitmap; undo, redo and
 * the stack-dependent features do nothing useful until bindStyleState has run.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import android.widget.Toast
import androidx.collection.ObjectList
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.PaintCompat
import androidx.lifecycle.MutableLiveData
import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.R
import com.ralbenex.database.bean.HairBean
import com.ralbenex.imagehelper.ImageHelperKit
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.renderscript.Toolkit
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the canvas view's touch proxy and as the owner of the hair history. The touch listener
 * it forwards to is swapped by onModeChanged.
 */
class HairStyleEditor(
    private val scope2: CoroutineScope,
    val canvasView: OrgDrawProxyView,
) : BaseStateController<TouchListener>(), BaseSession, ObservableMatrix.DeltaListener,
    EditorHooks, ImageCacheModel.ImageCacheModelOwner, ImageCacheModel.Listener, ToggleStateSource, BaseCanvasView,
    HairApplyPresenter.HairApplyListener {
    /**
     * Wraps the view's own draw matrix so that every change reports a delta to onDelta. The init
     * block installs this wrapper on the view.
     */
    private val matrixState = ObservableMatrix(canvasView.getDrawMatrix())
    private val idleState: TouchListener = NoOpDrawListener()
    /**
     * Mode 2 tool; finished strokes come back through drawMaskStrokes.
     */
    private val maskDrawer = MaskDrawer(matrixState, canvasView, ::drawMaskStrokes)
    /**
     * Mode 1 tool; it moves the current hairLayer, and createHairLayer adds the scale-limiting
     * callback to it.
     */
    private val maskState = GestureHandler(canvasView) { hairLayer }
    override var viewHost: ImageCacheModel.Owner? = null
    private var currentState: TouchListener = idleState
    /**
     * Holds the last index passed to onModeChanged: 0 is idle, 1 is hair-layer gestures, 2 is mask
     * brushing. Other code checks for 1 to decide whether the hair takes part in output and paid
     * checks.
     */
    private var stateMode = 0
    private var hairLayer: HairLayerView? = null
    /**
     * Holds the last colour settings that were applied; refreshMask copies new ones in and
     * compares against them to skip repeated work.
     */
    private val brushSettings = ColorInput(0f, 0f, 0f, 0f, 0, false)
    /**
     * Holds the mask produced by segmentation; loadMaskForKey(null) goes back to it.
     */
    private var previewBitmap: Bitmap? = null
    /**
     * Holds the working hair mask that strokes edit and that the tint reads.
     */
    private var maskedBitmap: Bitmap? = null
    private val defaultKey = "unknown"
    /**
     * Holds the key of the mask now held in maskedBitmap; null means the segmentation preview is
     * loaded.
     */
    private var maskKey: String? = null
    var styleState: HairstyleColorState? = null
        private set
    private val requestManager: RequestManager = Glide.with(AppUtils.getApplication())

    /**
     * Holds the tinted copy of the photo; while it exists, drawContent draws it instead of the
     * original.
     */
    private var cachedHairLayer: BitmapLayer? = null
    /**
     * scale, minScale and maxScale are recomputed by applyHairTransform and bound the pinch zoom
     * of the hair layer.
     */
    private var scale = 1f
    private var minScale = 0.1f
    private var maxScale = 10f
    /**
     * Holds two target points in drawable coordinates; once it is set, the hair is aligned to them
     * instead of being centred.
     */
    private var pointPair: Pair<PointF, PointF>? = null
    private var visibilityListener: ((Boolean) -> Unit)? = null

    override fun isStyleEnabled(): Boolean = styleState?.isStackSelectable ?: false

    /**
     * Runs on the Default dispatcher. The optimized mask replaces both the preview and the working
     * mask before the zero check, so a mask that Toolkit.zero flags is still kept, and is also
     * reported.
     */
    suspend fun segmentHairBitmap(c: Bitmap) = withContext(Dispatchers.Default) {
        val d1 = ImageHelperKit.INSTANCE.optimizeHairMask(c)
        setPreviewBitmap(d1)

        if (d1?.let { Toolkit.zero(it) } == true) {
            ErrorReporter.report("网络接口分割图片失败！")
            return@withContext
        }
    }

    init {
        canvasView.setDrawMatrix(matrixState)
        matrixState.setDeltaListener(this)

    }

    /**
     * Both viewHost and styleState point at the same controller. The stack listener and the index
     * listener start tool switching through onModeChanged.
     */
    fun bindStyleState(controller: HairstyleColorState) {
        viewHost = controller
        styleState = controller

        controller.stackController.setListener(this)
        controller.setStackIndexListener(::onModeChanged)
    }

    fun isMaskToolActive(): Boolean = getCurrentState() is MaskDrawer

    /**
     * Handles three cases. A null bean hides the current hair. The same id as the shown hair
     * re-enables it without loading anything. Any other id loads the picture and swaps it into the
     * layer. The bean's callback reports success or failure, and its tag is cleared on every path.
     */
    suspend fun applyHairBean(bean: HairBean?) {
        try {
            if (bean == null) {
                hairLayer?.enabled = false
                canvasView.invalidate()

                return
            }

            val current = hairLayer?.hair

            // Only a layer that was hidden gets its placement recomputed; a visible one keeps the
            // position the user gave it.
            if (current != null && bean.id == current.id) {
                hairLayer?.takeIf { !it.enabled }?.apply {
                    applyHairTransform(this)
                    setMatrixValues(floatArrayOf())
                    enabled = true
                    active = false
                    canvasView.invalidate()
                }
                bean.invokeCallback(true)
                return
            }
            // The picture is fitted within 720 by 720 pixels. It is read from Glide's disk cache
            // of source data and kept out of the memory cache.
            val bitmap = bean.loadHairBitmap(
                requestManager,
                720,
            ) {
                it.diskCacheStrategy(DiskCacheStrategy.DATA)
                    .skipMemoryCache(true)
            }

            val layer = BitmapLayer(bitmap)
            setHairLayer(createHairLayer(hairLayer, bean, layer))

            // Only user-chosen styles push a history step and fire the success callback here.
            if (bean.formUser) {
                styleState?.pushStack()
                bean.invokeCallback(true)
            }
            canvasView.invalidate()
        } catch (e: Exception) {
            // Coroutine cancellation must propagate and is not treated as a load failure. Every
            // other error shows a toast that depends on connectivity.
            if (e is CancellationException) throw e
            LogUtils2.log(e)
            if (!NetworkUtils.isConnected()) {
                ToastUtils.show(
                    AppUtils.getApplication(),
                    R.string.not_network,
                    Toast.LENGTH_SHORT
                )
            } else {
                ToastUtils.show(
                    AppUtils.getApplication(),
                    R.string.network_timeout,
                    Toast.LENGTH_SHORT
                )
            }
            bean?.invokeCallback(false)
            canvasView.invalidate()
        } finally {
            bean?.clearTag()
        }

    }


    /**
     * Places the hair in view coordinates and derives the zoom limits from the result. With
     * pointPair set, the hair's own two anchor points are mapped onto the pair, through a
     * similarity transform computed from two point pairs. Without it, the hair rect is centred in
     * the view and then halved about the view centre. Example: a view 1080 wide with width2 540
     * gives scale 1.0, minScale 0.1 and maxScale 5.0.
     */
    private fun applyHairTransform(vf: HairLayerView) {
        val matrix = Matrix()
        val rect = RectF()
        vf.setRect(rect)
        val pair1 = pointPair

        val dst = RectF(
            0f,
            0f,
            canvasView.width.toFloat(),
            canvasView.height.toFloat()
        )

        if (pair1 != null) {
            val pair2 = vf.points()
            LogUtils2.logWithTag("test_", pair1, pair2)
            val pair2Array = pointsToArray(pair2)
            val pair1Array = pointsToArray(pair1)
            // pointPair is stored in drawable coordinates, so it is moved into view space before
            // matching.
            canvasView.getDrawMatrix().mapPoints(pair1Array)
            matrix.setPolyToPoly(pair2Array, 0, pair1Array, 0, 2)
        } else {
            matrix.setRectToRect(rect, dst, Matrix.ScaleToFit.CENTER)
            matrix.postScale(
                0.5f,
                0.5f,
                canvasView.width / 2f,
                canvasView.height / 2f,
            )
        }

        vf.matrix.set(matrix)
        scale = (canvasView.width / 2).toFloat() / vf.width2
        minScale = scale / 10f
        maxScale = scale * 5f
        LogUtils2.log(scale, minScale, maxScale, vf.width2, vf.height, canvasView.width)
        vf.markDirty()
    }


    /**
     * Reuses an existing layer by swapping in the new hair and bitmap. A hidden layer is placed
     * again before it is shown, while a visible one keeps its matrix. A new layer is placed,
     * registered with the gesture handler once, and bound to this editor.
     */
    private suspend fun createHairLayer(
        a1: HairLayerView?,
        bean: HairBean,
        dp: BitmapLayer
    ): HairLayerView {
        return a1?.let {
            it.updateHair(bean, dp)
            it.takeIf { !it.enabled }?.apply {
                applyHairTransform(this)
                enabled = true
            }
            it.active = false
            it
        } ?: HairLayerView(bean, dp).also {
            applyHairTransform(it)
            // Keeps the layer's scale within the bounds computed in applyHairTransform
            val gestureListener = object : LayerTransformCallback(it) {
                override fun onScale(event: MotionEvent, scaleFactor: Float, focusX: Float, focusY: Float) {
                    val currentScale = it.getUniformScale()
                    // Pinching further outward at the upper bound, or further inward at the lower
                    // bound, is ignored entirely.
                    if (currentScale >= maxScale && scaleFactor >= 1f || currentScale <= minScale && scaleFactor <= 1f) {
                        return
                    }
                    // The factor is rescaled so that the resulting scale lands inside the bounds.
                    // Example: current 4.8, factor 1.1 and max 5 give 5.28, coerced to 5, so the
                    // factor passed on is 5/4.8, about 1.042.
                    super.onScale(
                        event,
                        (scaleFactor * currentScale).coerceIn(minScale, maxScale) / currentScale,
                        focusX,
                        focusY
                    )
                }
            }
            maskState.addCallback(gestureListener)
            it.bindOwner(this@HairStyleEditor)
        }
    }

    /**
     * Any new mask is tagged with defaultKey. Callers that know the real key overwrite maskKey
     * after this call.
     */
    private fun setMaskedBitmap(g1: Bitmap?) {
        maskedBitmap = g1
        maskKey = defaultKey
    }

    /**
     * A null pair is ignored, so the previous alignment stays in effect.
     */
    fun setPointPair(t: Pair<PointF, PointF>?) {
        if (t != null) {
            pointPair = t
            hairLayer?.let {
                applyHairTransform(it)
                canvasView.invalidate()
            }
        }
    }

    fun setHairLayer(l1: HairLayerView?) {
        hairLayer = l1
        // Changes to the layer, and the swap itself, re-evaluate the paid state for the visibility
        // listener.
        l1?.onChanged = ::notifyHairVipChanged
        notifyHairVipChanged()
    }

    override fun onMatrixChanged(fs: FloatArray) {
        super<EditorHooks>.onMatrixChanged(fs)
    }

    /**
     * Serves as the fallback history, so undo, redo and the state LiveData work before a colour
     * state is bound.
     */
    private val unboundModel: ImageCacheModel<HairStyleUpdater> = ImageCacheModel()

    /** The colour state's history (its steps are recorded there); an empty one until a state is bound. */
    @Suppress("UNCHECKED_CAST")
    override val cacheModel: ImageCacheModel<HairStyleUpdater>
        get() = styleState?.cacheModel as? ImageCacheModel<HairStyleUpdater> ?: unboundModel
    override fun getVisibleState(): MutableLiveData<Boolean> = cacheModel.getVisibleState()
    override fun getEnabledState(): MutableLiveData<Boolean> = cacheModel.getEnabledState()
    /**
     * Moves the newest step from the undo stack to the redo stack and restores the colour state
     * from it with load. If the cast or the load throws, the step has already moved, and
     * refreshState is skipped.
     */
    override suspend fun undo() {
        val a1 = cacheModel

        if (a1.undoStack.isEmpty()) {
            return
        }

        try {
            val db = a1.undoStack.removeLast()
            a1.redoStack.add(db)
            val updater = db as HairStyleUpdater
            styleState?.let {
                updater.load(it)
            }
        } catch (e1: Exception) {
            return
        }
        a1.refreshState()
    }

    /**
     * Mirrors undo: the step goes back onto the undo stack and is applied with put.
     */
    override suspend fun redo() {
        val a1 = cacheModel

        if (a1.redoStack.isEmpty()) {
            return
        }

        try {
            val db = a1.redoStack.removeLast()
            a1.undoStack.add(db)
            val updater = db as HairStyleUpdater
            styleState?.let {
                updater.put(it)
            }
        } catch (e1: Exception) {
            return
        }
        a1.refreshState()
    }

    /**
     * Collects the colour state and the picture size, then converts the hair matrix from view
     * space into drawable space by appending the inverse of the draw matrix. Outside mode 1, no
     * hair picture is included. When a hair colour is set, the current mask is copied to a fresh
     * ARGB_8888 bitmap on the IO dispatcher and saved, and the saved name becomes hairMaskKey.
     */
    suspend fun buildRenderParams(): HairOperateData {
        val b1 = HairOperateData()
        styleState?.populateRecordState(b1)

        canvasView.getCurrentDrawable()?.let {
            b1.width = it.width
            b1.height = it.height
        }

        if (stateMode == 1) {
            hairLayer?.applyTransform(b1)
        } else {
            b1.hairUri = null
        }
        val matrix = b1.hairMatrix

        if (matrix != null) {
            val matrix1 = Matrix()
            canvasView.getDrawMatrix().invert(matrix1)
            matrix.postConcat(matrix1)
        }

        // Mesh data is kept only while the colour state reports clearing.
        styleState?.let {
            if (!it.clearing) {
                b1.meshData = null
            }
        }


        val hairColor = b1.orgHairColor

        if (hairColor != null) {
            val name = withContext(Dispatchers.IO) {
                maskedBitmap?.let {
                    if (!it.isRecycled) {
                        val bitmap =
                            Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
                        Canvas(bitmap).drawBitmap(it, 0f, 0f, null)
                        setMaskedBitmap(bitmap)
                    }
                }
                BeautifyOperateStack.getInstance().saveBitmap(maskedBitmap, null)
            }
            b1.hairMaskKey = name
        }
        return b1
    }

    fun isHairToolActive(): Boolean = getCurrentState() is GestureHandler

    /**
     * An unknown index keeps the current tool, but it is still stored in stateMode.
     */
    private fun onModeChanged(value: Int) {
        stateMode = value
        currentState = when (value) {
            0 -> idleState
            1 -> maskState
            2 -> maskDrawer
            else -> currentState
        }
        canvasView.invalidate()
    }

    /**
     * The tinted copy replaces the original picture so that the colour shows. The parent class
     * then draws whatever layers it has on top.
     */
    override fun drawContent(canvas: Canvas, matrix: Matrix, wrapper: ImageWrapper?) {
        cachedHairLayer?.let {
            it.draw(canvas, matrix)

        } ?: let {
            wrapper?.let {
                it.draw(canvas, matrix)
            }

        }
        super.drawContent(canvas, matrix, wrapper)
    }

    /**
     * Starts from the tinted copy or the original picture. Without a hair picture in mode 1, or
     * without a hair matrix, it returns that source bitmap itself rather than a copy, and drops
     * cachedHairLayer. Otherwise the source is drawn into a new bitmap of the same size, and the
     * hair is drawn on top through the image-space matrix from buildRenderParams, as a mesh when
     * meshData is present.
     */
    suspend fun renderHairBitmap(ii: HairOperateData): Bitmap? {
        val k1 = cachedHairLayer ?: canvasView.getCurrentDrawable()
        ?: return null
        val bitmap = k1?.bitmap ?: return null
        LogUtils2.log(bitmap, hairLayer?.modifyBitmap())

        val hairLayerBitmap = if (stateMode == 1) {
            hairLayer?.modifyBitmap()
        } else {
            null
        }

        if (hairLayerBitmap == null) {
            cachedHairLayer = null
            return bitmap
        }

        val matrix = ii.hairMatrix

        if (matrix == null) {
            cachedHairLayer = null
            return bitmap
        }

        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        ii.hairColor?.let {
            clearBitmapPixels(hairLayerBitmap)
        }

        LogUtils2.log(bitmap, matrix)

        val width = bitmap.width
        val height = bitmap.height
        val obtainCanvas = CanvasUtils2.obtainCanvas()
        val bitmap1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        obtainCanvas.setBitmap(bitmap1)
        val i = obtainCanvas.save()

        obtainCanvas.drawBitmap(bitmap, 0f, 0f, paint)
        val fs = ii.meshData

        if (fs != null) {
            // The nested save is restored in finally so that a failing mesh draw cannot leave the
            // matrix concatenated on the pooled canvas.
            val i1 = obtainCanvas.save()
            obtainCanvas.concat(matrix)
            try {
                obtainCanvas.drawBitmapMesh(
                    hairLayerBitmap,
                    ii.meshWidth,
                    ii.meshHeight,
                    fs,
                    0,
                    null,
                    0,
                    paint
                )
            } finally {
                obtainCanvas.restoreToCount(i1)
            }

        } else {
            obtainCanvas.drawBitmap(hairLayerBitmap, matrix, paint)
        }

        obtainCanvas.restoreToCount(i)
        // The canvas comes from a pool, so it is returned once its bitmap has been drawn.
        CanvasUtils2.recycleCanvas(obtainCanvas)

        return bitmap1
    }

    fun getCurrentHairBean(): HairBean? {
        return hairLayer?.takeIf { it.enabled }?.hair
    }

    suspend fun setHairVisibility(z: Boolean) {
        hairLayer?.enabled = z
        canvasView.invalidate()
    }

    /**
     * Swaps the working mask for the one stored under key b1 and re-tints the photo with the
     * forced flag. Asking for the key that is already loaded does nothing. A null key goes back to
     * the segmentation preview. A failing or empty read leaves the mask and key as they were, but
     * the tint is still refreshed.
     */
    suspend fun loadMaskForKey(c1: BitmapCache, b1: String?) {
        LogUtils2.log("setMaskData", "key: $b1, currentKey: $maskKey")

        if (b1 == maskKey) {
            return
        }

        if (b1 == null) {
            withContext(Dispatchers.Main) {
                setMaskedBitmap(previewBitmap)
                maskKey = null
            }
        } else {
            try {
                val bitmap = withContext(Dispatchers.IO) {
                    c1.getBitmap(b1)
                }
                withContext(Dispatchers.Main) {
                    bitmap?.let {
                        setMaskedBitmap(it)
                        maskKey = b1
                    }
                }
            } catch (e: Exception) {
            }
        }

        refreshMask(brushSettings, true)
    }

    /**
     * The matrix is written on the main thread because the view is invalidated right after.
     */
    suspend fun applyMaskMatrix(c: FloatArray) {
        withContext(Dispatchers.Main) {
            hairLayer?.setMatrixValues(c)
            canvasView.invalidate()
        }
    }


    /**
     * Returns true when the brush settings are enabled, or in mode 1 when the hair layer reports
     * isPaid. The result is what notifyHairVipChanged passes to the visibility listener.
     */
    fun tryDetectFace(): Boolean {
        if (brushSettings.enabled) {
            return true
        }

        if (stateMode == 1) {
            hairLayer?.let {
                return it.isPaid()
            }
        }
        return false
    }

    private fun setPreviewBitmap(d1: Bitmap?) {
        previewBitmap = d1
        setMaskedBitmap(d1)
    }

    fun getVisibilityListener(): ((Boolean) -> Unit)? {
        return visibilityListener
    }

    fun setVisibilityListener(m1: ((Boolean) -> Unit)?) {
        visibilityListener = m1
    }

    private fun notifyHairVipChanged() {
        visibilityListener?.invoke(tryDetectFace())
    }

    override fun onProgress(f1: Float) {
        maskDrawer.setStrokeWidth4(f1)
    }

    /**
     * Only cancellation is rethrown, after a redraw; other errors from the layer are dropped.
     */
    suspend fun updateBrushSettings(settings: ColorInput) {
        val l1 = hairLayer ?: return

        try {
            l1.updateSettings(settings)
            canvasView.invalidate()
        } catch (e: Exception) {

            if (e is CancellationException) {
                canvasView.invalidate()
                throw e
            }
        }

    }

    override fun onFinished() {
        maskDrawer.hideCursor()
    }

    override fun onCancelled() {
        maskDrawer.showCursor()
    }

    override fun onToggle(z: Boolean) {
        super<EditorHooks>.onToggle(z)
    }

    override fun onReset() {
        super<EditorHooks>.onReset()
    }

    /**
     * Burns the finished strokes into a copy of the mask, in white with each stroke's width and
     * blur. When the stack reports the colour as applied, DST_OUT turns the strokes into erasing.
     * The paint's colour and blend mode are restored for the drawer's live preview. With no mask,
     * or with colour 0, nothing is drawn.
     */
    private fun drawMaskStrokes(
        drawer: MaskDrawer,
        list: ObjectList<MaskDrawer.StrokePath>
    ) {
        val g1 = maskedBitmap

        if (g1 == null || brushSettings.color == 0) {
            canvasView.invalidate()
            return
        }

        val bitmap = Bitmap.createBitmap(g1.width, g1.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawBitmap(g1, 0f, 0f, null)
        val dst = styleState?.let {
            it.stackController.isApplied
        } ?: false

        val color = drawer.paint.color
        drawer.paint.color = Color.WHITE

        if (dst) {
            drawer.paint.let {
                PaintCompat.setBlendMode(it, BlendModeCompat.DST_OUT)
            }
        }

        list.forEach { a1 ->
            drawer.paint.strokeWidth = a1.strokeWidth
            drawer.paint.maskFilter =
                drawer.maskFilters.blurMask(a1.blurRadius)
            canvas.drawPath(a1.path, drawer.paint)
        }

        drawer.paint.color = color
        drawer.paint.let {
            PaintCompat.setBlendMode(it, null)
        }
        setMaskedBitmap(bitmap)
        // The key comes from the colour state. The forced refresh then re-tints the photo with the
        // edited mask.
        maskKey = computeBitmapKey(bitmap)

        scope2.launch {
            refreshMask(brushSettings, true)
        }
        canvasView.invalidate()
    }

    /** A gesture is over: a mask stroke that ended is drawn into the hair mask. */
    override fun onRelease() {
        super.onRelease()
        if (currentState === maskDrawer) maskDrawer.onFinish()
    }

    /** The session ends. */
    override fun release() {
        super.release()
        // The view gets a plain copy of the matrix, so further changes no longer reach onDelta.
        canvasView.setDrawMatrix(Matrix(matrixState))
        cachedHairLayer?.recycle()
        cachedHairLayer = null

    }

    /**
     * Appends the newest delta of the canvas matrix to the hair layer, so the hair keeps its place
     * on the photo while the canvas is panned or zoomed.
     */
    override fun onDelta(matrix: Matrix, matrix1: Matrix, matrix2: Matrix) {
        try {
            hairLayer?.let {
                val matrix = it.matrix
                matrix.postConcat(matrix2)
                it.markDirty()
            }
        } catch (e: Exception) {
            AppFeatures.reportException(e)
        }
    }

    override var proxy: TouchListener
        get() = currentState
        set(value) {
            currentState = value
        }

    fun getCurrentState(): TouchListener {
        return currentState
    }

    fun setCurrentState(r1: TouchListener) {
        currentState = r1
    }

    /** The brushed mask goes to the colour state, which keeps it and gives its key. */
    override fun computeBitmapKey(bitmap: Bitmap): String? {
        return super<EditorHooks>.computeBitmapKey(bitmap)
    }

    /** Whether a recorded step is not undone. */
    override fun hasPendingChanges(): Boolean = cacheModel.undoStack.isNotEmpty()

    /** A touch lifted where it went down: the hair-layer gestures take it as a tap. */
    override fun onTap(x: Float, y: Float) {
        (currentState as? GestureHandler)?.onTap(x, y)
    }

    /** Raw touches reach the current tool (the hair layer's pinch and corner drag need them). */
    override fun handleTouchEvent(event: MotionEvent): Boolean = currentState.onTouchConsumed(event)

    /**
     * Creates the tinted copy lazily from the current drawable and caches it. A BitmapLayer copy
     * is used as it is, while any other drawable's bitmap is wrapped.
     */
    fun loadCachedLayer(): BitmapLayer? {
        var k1 = cachedHairLayer

        if (k1 == null) {
            canvasView.getCurrentDrawable()?.let {
                val drawableCopy = it.copy()
                k1 = drawableCopy as? BitmapLayer ?: BitmapLayer(drawableCopy.bitmap)
            }
            cachedHairLayer = k1
        }
        return k1
    }

    /**
     * Skips work when the settings match the last applied ones, unless b1 forces it, and also when
     * there is no mask. Colour 0 drops and recycles the tinted copy, so the original photo shows
     * again. Otherwise, Toolkit.stain runs on the Default dispatcher with the original bitmap, the
     * cached copy's bitmap, the mask, the three values and the colour, and markApplied follows
     * only if all of these exist.
     */
    suspend fun refreshMask(c: ColorInput, b1: Boolean = false) {
        if (brushSettings == c && !b1) {
            return
        }

        if (maskedBitmap == null) return

        c.copyTo(brushSettings)

        if (c.color == 0) {
            c.markApplied()

            withContext(Dispatchers.Main) {
                cachedHairLayer?.also {
                    cachedHairLayer = null
                    it.recycle()
                }
                canvasView.invalidate()
            }
            return
        }

        withContext(Dispatchers.Default) {
            loadCachedLayer()?.let {
                it.getBitmap().let { bitmap ->
                    canvasView.getCurrentDrawable()?.let { drawable ->
                        drawable.bitmap?.let { bitmap2 ->
                            Toolkit.stain(
                                bitmap2,
                                bitmap,
                                maskedBitmap,
                                c.value1,
                                c.value3,
                                c.value2,
                                c.color
                            )
                            c.markApplied()
                        }
                    }
                }
            }
        }
        canvasView.invalidate()
    }

    private fun clearBitmapPixels(bitmap: Bitmap) {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        bitmap.setPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    }

    /**
     * Returns the points in the x1, y1, x2, y2 order that mapPoints and setPolyToPoly read.
     */
    fun pointsToArray(pair: Pair<PointF, PointF>): FloatArray {
        return floatArrayOf(pair.first.x, pair.first.y, pair.second.x, pair.second.y)
    }

    /** Loads the hair's picture through [manager], fitted within [size] pixels, with [options] on the request. */
    private suspend fun HairBean.loadHairBitmap(
        manager: RequestManager,
        size: Int,
        options: (RequestBuilder<Bitmap>) -> RequestBuilder<Bitmap>,
    ): Bitmap = withContext(Dispatchers.IO) {
        // get() blocks, which is why the call runs on the IO dispatcher.
        options(manager.asBitmap().load(big)).submit(size, size).get()
    }
}

/*
 * Places a downloaded mask image as a movable overlay on the photo being edited, lets the user
 * erase parts of it with a soft brush, and finally bakes it into the photo. loadMask fetches the
 * image with Coil, and applyMask turns it into a mutable ARGB_8888 sourceBitmap and fits
 * imageMatrix to the content's displayed rect. handleGesture then routes touches either to the
 * brush (handleTouch, in mask mode with one finger) or to TouchGestureDetector, whose onScale,
 * onRotate and onMove callbacks edit imageMatrix. A stroke lives in maskPath in view coordinates;
 * drawOverlay previews it each frame by erasing it from an offscreen layer and inside a magnifier
 * lens, and commitStroke erases it from sourceBitmap in bitmap coordinates. A stroke first pushes
 * a snapshot key onto undoStack, onPause and onStart swap the bitmap with snapshots held in
 * BitmapCache "tem", and onUnlocked ends the flow by drawing the overlay into displayContent and
 * recording an OverlayOperation.
 */
package unnamed

import coil3.request.bitmapConfig
import coil3.request.allowHardware
import coil3.request.SuccessResult
import coil3.request.ImageRequest
import coil3.SingletonImageLoader
import coil3.ImageLoader
import coil3.toBitmap
import android.app.Application
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector4D
import androidx.compose.animation.core.VectorConverter
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.toComposeRect
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.toRect
import androidx.compose.ui.graphics.toAndroidRectF
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.ViewModelProvider
import com.ralbenex.codeutils.ContextHolder
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.R
import com.ralbenex.commont.base.dialog.AbandonEditingDialog
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.database.bean.MaskBean
import com.ralbenex.newphotofix.ImageFixDelegate
import com.ralbenex.newphotofix.ImageFixFragment
import com.ralbenex.newphotofix.controller.overlayer.OverlayerMask
import com.ralbenex.newphotofix.events.ViewDisplayEvent
import com.ralbenex.newphotofix.ui.PhotoFixView
import com.ralbenex.tutorial.TutorialDetailFragment
import com.bumptech.glide.request.target.Target
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.util.Stack

/**
 * paint is both the overlay's draw paint, whose alpha is the transparency, and the eraser paint,
 * so every place that changes it for erasing restores alpha, xfermode, stroke width and mask
 * filter afterwards.
 */
class MaskViewModel : StatefulFragment(),
        TouchGestureDetector.GestureListener,
        NetworkUtils.OnNetworkStatusChangedListener,
        PhotoFixView.Listener,
        AdaptiveUiListener, ImageFixActions {
    fun isDragEnabled(): Boolean {
        return true
    }

    /**
     * super is called only when idle, but the mask reference, the show-original toggle and flags C
     * and D are cleared in every case.
     */
    override fun onExitRequested() {
        if (!isLoading() && !isBusy()) {
            super.onExitRequested()
        }
        currentMask = null
        getImageFixContent().setShowOriginal(false)
        setFlagC(false)
        setFlagD(false)
    }

    /**
     * The abandon dialog appears only when an overlay is loaded and nothing is loading or busy;
     * the vibration also needs isPanning().
     */
    fun onCloseClicked(vibrate: Boolean) {
        if (sourceBitmap != null) {
            if (!isLoading() && !isBusy()) {
                if (vibrate && isPanning()) {
                    Haptics.vibrate(100L)
                }
                abandonDialog.show()
            }
        }
    }


    val networkListener: NetworkUtils.NetworkListener by lazy {
        NetworkUtils.NetworkListener {

        }
    }


    /**
     * Returns super's result only for an idle editor with an overlay; with no overlay it requests
     * exit instead, and a busy or loading editor gets false with nothing done.
     */
    override fun tryUnlock(): Boolean {
        if (!isLoading() && !isBusy()) {
            sourceBitmap?.let {
                return super.tryUnlock()
            } ?: onExitRequested()
        }
        return false
    }

    /**
     * overlayRenderer is null before onInitialized and after onDisplayHide, so the call then does
     * nothing.
     */
    override fun onAdaptiveUiValuesChanged(value: Int) {
        overlayRenderer?.recompute()
    }

    /**
     * Draws the photo content, then the overlay bitmap through imageMatrix, clipped to the
     * content's mapped rect. Show-original mode and a missing or recycled bitmap draw the content
     * alone. While a stroke is in progress the preview is drawn twice, at normal size and enlarged
     * inside the magnifier lens.
     */
    override fun drawOverlay(canvas: Canvas) {
        if (getImageFixContent().isShowOriginal()) {
            activityScope
            getImageFixContent().drawContent(canvas)
            return
        }
        // Read once so the null and recycled checks hold for the whole draw.
        val bitmap = sourceBitmap
        if (bitmap == null || bitmap.isRecycled) {
            getImageFixContent().drawContent(canvas)
            return
        }
        overlayRenderer?.applyTransform()
        canvas.save()
        if (!maskEnabled) {
            getImageFixContent().drawContent(canvas)
            canvas.clipRect(getImageFixContent().getMappedRect())
            canvas.drawBitmap(bitmap, imageMatrix, paint)
        } else {
            // isDrawing turns true only after the finger passes the touch slop; until then the
            // else branch draws as if editing were off.
            if (isDrawing) {
                val magnifier = magnifier
                if (magnifier != null) {
                    getImageFixContent().drawContent(canvas)
                    val drawVisibleRegion = getImageFixContent().getMappedRect()
                    val layerCount = canvas.save()
                    canvas.clipRect(drawVisibleRegion)
                    try {
                        // The overlay goes into its own layer so the DST_OUT path below removes
                        // only overlay pixels, not the photo content already drawn beneath it.
                        val layerIndex = canvas.saveLayer(
                                0f, 0f,
                                canvas.width.toFloat(),
                                canvas.height.toFloat(), null
                        )
                        canvas.drawBitmap(bitmap, imageMatrix, paint)

                        paint.xfermode = clearXfermode
                        // offsetMatrix lifts the stroke offsetY (150 px) above the finger, so a
                        // touch at y = 800 erases at y = 650; drawPath keeps this result, and
                        // commitStroke later reads it.
                        maskPath.transform(offsetMatrix, drawPath)
                        // paint.alpha holds the overlay transparency; it is 255 only for the erase
                        // so the preview clears fully, as commitStroke does, and is restored
                        // before the next drawBitmap.
                        val savedAlpha = paint.alpha
                        paint.alpha = 255
                        canvas.drawPath(drawPath, paint)
                        paint.alpha = savedAlpha
                        paint.xfermode = null
                        canvas.restoreToCount(layerIndex)

                        // The cursor ring appears only once the path has content, clipped to the
                        // image area.
                        if (!maskPath.isEmpty) {
                            canvas.save()
                            canvas.clipRect(getImageFixContent().getMappedRect())
                            drawBrushCursor(lastPoint.x, lastPoint.y, canvas)
                            canvas.restore()
                        }
                    } finally {
                        canvas.restoreToCount(layerCount)
                    }
                    // Second pass: moves to the lens origin, clips to the lens shape, then shifts
                    // the touch point onto the shape's left and top and scales by magnifier.scale
                    // around it, so the area near the finger is repeated enlarged inside the lens.
                    val cx = magnifier.offsetX
                    val cy = magnifier.offsetY
                    var saveCount = canvas.save()
                    canvas.translate(cx, cy)
                    try {
                        canvas.clipPath(magnifier.shape.path)
                        canvas.translate(
                                magnifier.shape.left - magnifier.touchPoint.x,
                                magnifier.shape.top - magnifier.touchPoint.y
                        )
                        canvas.scale(
                                magnifier.scale,
                                magnifier.scale,
                                magnifier.touchPoint.x,
                                magnifier.touchPoint.y
                        )
                        // Fills the whole clipped lens with the magnifier's paint before the
                        // content is drawn over it.
                        canvas.drawPaint(magnifier.paint)
                        getImageFixContent().drawContent(canvas)
                        val drawVisibleRegion = getImageFixContent().getMappedRect()
                        val layerCount = canvas.save()
                        canvas.clipRect(drawVisibleRegion)
                        try {
                            val layerIndex = canvas.saveLayer(
                                    0f, 0f,
                                    canvas.width.toFloat(),
                                    canvas.height.toFloat(), null
                            )
                            canvas.drawBitmap(bitmap, imageMatrix, paint)

                            paint.xfermode = clearXfermode
                            maskPath.transform(offsetMatrix, drawPath)
                            val savedAlpha = paint.alpha
                            paint.alpha = 255
                            canvas.drawPath(drawPath, paint)
                            paint.alpha = savedAlpha
                            paint.xfermode = null
                            canvas.restoreToCount(layerIndex)
                            if (!maskPath.isEmpty) {
                                canvas.save()
                                canvas.clipRect(getImageFixContent().getMappedRect())
                                drawBrushCursor(lastPoint.x, lastPoint.y, canvas)
                                canvas.restore()
                            }
                        } finally {
                            canvas.restoreToCount(layerCount)
                        }
                    } finally {
                        canvas.restoreToCount(saveCount)
                    }
                    // Third pass draws the magnifier's own drawable on top without the lens clip,
                    // scaled about its centre by contentScale when that is positive.
                    val scx = magnifier.offsetX
                    val scy = magnifier.offsetY
                    saveCount = canvas.save()
                    canvas.translate(scx, scy)

                    try {
                        if (magnifier.showContent) {
                            magnifier.drawable?.let { drawable ->
                                if (magnifier.contentScale > 0) {
                                    canvas.scale(magnifier.contentScale, magnifier.contentScale, drawable.bounds.exactCenterX(), drawable.bounds.exactCenterY())
                                }
                                drawable.draw(canvas)
                            }
                        }
                    } finally {
                        canvas.restoreToCount(saveCount)
                    }
                }
            } else {
                // Mask mode with no stroke in progress draws the same as when editing is off.
                getImageFixContent().drawContent(canvas)
                canvas.clipRect(getImageFixContent().getMappedRect())
                canvas.drawBitmap(bitmap, imageMatrix, paint)
            }
        }
        // Balances the save made before the branches; each inner pass restores to its own saved
        // count.
        canvas.restore()
    }

    /**
     * True from the first move past the slop until the stroke is committed or cancelled; the
     * magnifier is drawn only while it is true.
     */
    private var isDrawing = false
    /**
     * Chosen once per gesture by updateTouchMode and reset to NONE when the last finger lifts.
     */
    private var touchMode: Int = ToolModeAnnotation.NONE

    /**
     * The live stroke in view coordinates, exactly as the touches arrived; reset after every
     * stroke.
     */
    val maskPath: Path by lazy { Path() }
    /**
     * maskPath shifted by offsetMatrix, rebuilt on each preview frame; commitStroke maps it into
     * bitmap space and then resets it.
     */
    val drawPath: Path by lazy { Path() }
    /**
     * Lazy, so offsetY, declared further down, is read on first use rather than during
     * construction.
     */
    val offsetMatrix: Matrix by lazy {
        Matrix().apply {
            postTranslate(0f, -offsetY)
        }
    }

    /**
     * The mask whose load is wanted; loadMask compares results against it by identity.
     * currentMaskValue is the Compose-visible copy, set only after a load succeeds.
     */
    private var currentMask: MaskMaterialDrawBean? = null
    /**
     * Brush diameter in px: the default stroke width, the cursor ring size and the size given to
     * the magnifier.
     */
    private val circleSize = 100f


    private var lastPoint = PointF()
    /**
     * A move counts as a stroke only once it goes farther than getMarginPx() from touchStart,
     * which exceededSlop records, so taps never draw.
     */
    private var touchStart = PointF()
    /**
     * Set by each single-finger event in mask mode; a later multi-finger event uses it to commit
     * the partial stroke once.
     */
    private var hasMoved = false
    private var exceededSlop = false
    /**
     * Brush mode; when false every touch goes to the gesture detector and transforms the overlay.
     */
    private var maskEnabled = false
    /**
     * Compose state mirroring sourceBitmap != null, kept in step by updateSourceBitmap.
     */
    var hasImage by mutableStateOf(false)
        private set
    /**
     * Overlay pixels, mutable ARGB_8888 after applyMask; strokes erase from it in place and undo
     * or redo replace it with cached snapshots.
     */
    private var sourceBitmap: Bitmap? = null
    /**
     * Copied from paint on first use, then made a thin, opaque, unblurred outline for the cursor
     * ring.
     */
    private val strokePaint by lazy {
        Paint(paint).apply {
            this.strokeWidth = 5f
            this.maskFilter = null
            this.alpha = 255
            this.maskFilter = null
            this.style = Paint.Style.STROKE
        }
    }
    /**
     * Maps overlay bitmap coordinates to view coordinates; set by applyMask and changed by
     * gestures and clampImagePosition.
     */
    val imageMatrix by lazy {
        Matrix()
    }

    /**
     * Default alpha is 0.8 × 255 = 204; setBlurRadius changes the width and blur, setMaskAlpha the
     * alpha.
     */
    private val paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.alpha = (maskAlpha * 255).toInt()
            this.strokeWidth = circleSize
            this.color = Color.WHITE
            this.style = Paint.Style.STROKE
            this.strokeCap = Paint.Cap.ROUND
            this.strokeJoin = Paint.Join.ROUND
        }
    }

    private var magnifier: Magnifier? = null
    private var maskAlpha = 0.8f
    /**
     * Feather radius in view pixels; commitStroke scales it into bitmap pixels.
     */
    private var blurRadius = 15f
    /**
     * Bounds of the overlay's opaque pixels in bitmap coordinates; the inside test uses it, and
     * MOVE-mode scaling centres on it.
     */
    private val maskBounds = RectF()
    /**
     * DST_OUT removes destination pixels in proportion to the source alpha, so the blurred edge of
     * a stroke erases only partly.
     */
    private val clearXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    private var bitmapTarget: Target<Bitmap>? = null
    private var overlayRenderer: MatrixMapper? = null
    /**
     * Reused across animateToRect calls; stopped and dropped in onDisplayHide.
     */
    private var rectAnimatable: Animatable<Rect, AnimationVector4D>? = null
    /**
     * getContext()!! means the first use has to happen while a context is attached.
     */
    private val imageLoader: ImageLoader by lazy {
        SingletonImageLoader.get(getContext()!!)
    }
    /**
     * Last known connectivity; onConnected reloads the overlay data only when this was false.
     */
    private var networkConnected = true
    /**
     * Scoped to the host activity through ViewModelProvider, so it is shared with other users of
     * that activity. In debug builds a missing ComponentActivity logs and throws; otherwise the
     * top activity of ActivityStack is tried, and failing that a standalone OverlayerMask is built
     * on the application and shared with nobody.
     */
    val overlayViewModel: OverlayerMask by lazy {
        var componentActivity = getActivity() as? ComponentActivity
        if (componentActivity == null) {
            if (AppEnv.isDebug()) {
                // Records the logger's stackOffset and methodCount, and after logging restores
                // them only if they still hold these values.
                val stackOffset = Logger3.config.stackOffset
                val methodCount = Logger3.config.methodCount
                if (Logger3.config.isEnabled) {
                    val savedOffset: Int
                    val savedCount: Int
                    synchronized(Logger3.config) {
                        savedOffset = Logger3.config.stackOffset
                        savedCount = Logger3.config.methodCount
                    }
                    Logger3.config.stackOffset = stackOffset
                    Logger3.config.methodCount = methodCount
                    try {
                        Logger3.error(getBinding(), getBinding()?.imageFixFragment, getBinding()?.imageFixFragment?.activity)
                    } finally {
                        synchronized(Logger3.config) {
                            if (Logger3.config.stackOffset == stackOffset && Logger3.config.methodCount == methodCount) {
                                Logger3.config.stackOffset = savedOffset
                                Logger3.config.methodCount = savedCount
                            }
                        }
                    }
                }
                error("activity is null")
            }
            componentActivity = ActivityStack.getTopActivity() as? ComponentActivity
        }
        componentActivity?.let { ViewModelProvider(it)[OverlayerMask::class.java] }
                ?: OverlayerMask(ContextHolder.getContext().applicationContext as Application)
    }

    private val touchDetector = TouchGestureDetector()

    /**
     * Runs after touchDetector is constructed, so its gesture callbacks come back to onScale,
     * onRotate and onMove here.
     */
    init {
        touchDetector.listener = this
    }

    /**
     * Keys of snapshots taken before each stroke, newest on top; redoStack holds keys of states
     * left by undo. currentCacheKey is the shown state's key after an undo or redo, and null after
     * a fresh edit, meaning the live bitmap has no snapshot yet.
     */
    private val undoStack = Stack<String?>()
    private val redoStack = Stack<String?>()
    private var currentCacheKey: String? = null

    var currentMaskValue by mutableStateOf<MaskMaterialDrawBean?>(null)
        private set

    /** Whether the panel's slider edits the feather (blur radius) rather than the transparency. */
    var isVignette = false

    /** The material tab the controller selects (resetMask picks the first group); the panel follows it. */
    val overLayerTabSelected = MutableSharedFlow<String?>(extraBufferCapacity = 1)

    /**
     * Confirming drops the overlay and its history without baking anything into the photo.
     */
    val abandonDialog: AbandonEditingDialog by lazy {
        AbandonEditingDialog(getBinding()!!.root.context).withOnConfirm {
            updateSourceBitmap(null)
            currentMask = null
            currentMaskValue = null
            invalidate()
            abandonDialog.dismiss()
            resetState()
        }
    }

    /**
     * Source-only annotation used as a holder for the touchMode constants.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ToolModeAnnotation {
        companion object {
            const val NONE = 0
            const val SCALE = 1
            const val MOVE = 2
        }
    }

    /**
     * Integer halving without filtering, so 1001 × 601 becomes 500 × 300; used as the retry when
     * applying the full-size mask runs out of memory.
     */
    fun scaleBitmapHalf(bitmap: Bitmap): Bitmap {
        return Bitmap.createScaledBitmap(bitmap, bitmap.width / 2, bitmap.height / 2, false)
    }

    /**
     * Marks the editor busy for the gesture's lifetime, so tryUnlock, undo and redo are ignored
     * mid-gesture. In brush mode one finger draws; a second finger commits what drawPath last held
     * and sends the events to the gesture detector, so the overlay can still be pinched while
     * editing.
     */
    override fun handleGesture(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            setBusy(true)
            overlayRenderer?.recompute()
        } else if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            setBusy(false)
        }
        if (maskEnabled && event.pointerCount < 2) {
            handleTouch(event)
            hasMoved = true
        } else {
            if (maskEnabled && hasMoved) {
                hasMoved = false
                maskPath.reset()
                isDrawing = false
                commitStroke()
            }
            touchDetector.handleTouch(event)
        }
        // event.action is ACTION_UP only when the last finger lifts, so the mode resets and the
        // overlay is pulled back into view once per gesture.
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                touchMode = ToolModeAnnotation.NONE
                clampImagePosition()
            }
        }
        invalidate()
        return true
    }

    fun getBlurRadius(): Float {
        return blurRadius
    }

    /**
     * Consumes ImageFixFragment.defaultMask, clearing it before the lookup so a second call fails;
     * a null or non-MaskBean value and anything findMask throws become a failed Result.
     */
    suspend fun loadDefaultMask(): Result<MaskMaterialDrawBean> {
        return runCatching {
            val defaultMask = ImageFixFragment.defaultMask as? MaskBean
                    ?: throw NullPointerException("default is null")
            ImageFixFragment.defaultMask = null
            // Selects the mask's group and waits for its item to load.
            findMask(overlayViewModel, defaultMask)
        }
    }

    /**
     * Uses bean.cacheState as a per-mask status: 2 while a download runs, 1 after success, -1
     * after failure or timeout. A call while it is 2 returns at once, so a second request does not
     * start another download; a -1 mask while offline posts ViewDisplayEvent(2029) instead of
     * trying.
     */
    fun loadMask(mask: MaskMaterialDrawBean) {
        currentMask = mask
        val needVip = mask.bean.isVip() == true

        // With no context nothing is loaded.
        getContext()?.let {
            activityScope.launch(Dispatchers.Main) {
                if (mask.bean.cacheState.value == -1) {
                    if (!NetworkUtils.isConnected() && mask === currentMask) {
                        Logger3.log("no network")
                        LiveEventBus.get(ViewDisplayEvent::class.java).post(ViewDisplayEvent(2029))
                        return@launch
                    }
                } else if (mask.bean.cacheState.value == 2) {
                    return@launch
                }
                // Hardware bitmaps are off and ARGB_8888 is requested so the result is a software
                // bitmap that applyMask can use or copy into a mutable one.
                val request = ImageRequest.Builder(it).data(mask.bean.applyImage)
                        .bitmapConfig(Bitmap.Config.ARGB_8888).allowHardware(false)
                        .build()
                mask.bean.cacheState.value = 2
                // withTimeoutOrNull gives null after 5000 ms, which is counted as a failure below.
                val result = withTimeoutOrNull(5000L) {
                    imageLoader.execute(request)
                }
                mask.bean.cacheState.value = if (result is SuccessResult) 1 else -1
                // If another mask was picked during the download, the result is dropped, though
                // this mask's cacheState was already updated.
                if (mask !== currentMask) {
                    return@launch
                }
                if (result is SuccessResult) {
                    try {
                        val bitmap = result.image.toBitmap()
                        try {
                            applyMask(bitmap, needVip!!)
                        } catch (oom: OutOfMemoryError) {
                            val smallerBitmap = scaleBitmapHalf(bitmap)
                            applyMask(smallerBitmap, needVip!!)
                        }
                        // A new overlay starts with empty history, so the undo and redo flags are
                        // cleared before currentMaskValue is published.
                        undoStack.clear()
                        redoStack.clear()
                        setFlagA(false)
                        setFlagB(false)
                        currentMaskValue = currentMask
                    } catch (e: Exception) {
                    }
                } else {
                    LiveEventBus.get(ViewDisplayEvent::class.java).post(ViewDisplayEvent(2029))
                    ToastUtils.show(R.string.network_fail_retry)
                }
            }
        }
    }


    /**
     * Pulls the overlay back when its centre has left the visible rect by more than a quarter of
     * its mapped size on that axis. Example: visible left 0, mapped width 400 (margin 100) and
     * centre x -250 give dx = -100 - (-250) = 150, leaving the centre at x = -100. A rotated
     * overlay is measured by its bounding box.
     */
    fun clampImagePosition() {
        sourceBitmap?.let { bitmap ->
            val imageRect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
            imageMatrix.mapRect(imageRect)
            val margin = imageRect.width() / 4f
            val verticalMargin = imageRect.height() / 4f
            var dx = 0f
            var dy = 0f
            val visibleRect = getImageFixContent().getMappedRect()

            // 计算允许的横向位移范围
            if (imageRect.centerX() < visibleRect.left - margin) {
                // 图片中心点靠近左边界（超过一半）
                dx = (visibleRect.left - margin) - imageRect.centerX()
            } else if (imageRect.centerX() > visibleRect.right + margin) {
                // 图片中心点靠近右边界（超过一半）
                dx = visibleRect.right + margin - imageRect.centerX()
            }

            if (imageRect.centerY() < (visibleRect.top - verticalMargin)) {
                // 图片中心点靠近上边界（超过一半）
                dy = (visibleRect.top - verticalMargin) - imageRect.centerY()
            } else if (imageRect.centerY() > visibleRect.bottom + verticalMargin) {
                // 图片中心点靠近下边界（超过一半）
                dy = visibleRect.bottom + verticalMargin - imageRect.centerY()
            }
            imageMatrix.postTranslate(dx, dy)
        }
    }


    override fun isTouchEnabled(): Boolean {
        return super<PhotoFixView.Listener>.isTouchEnabled()
    }


    /**
     * Vertical distance in px between the finger and the point the brush erases; the cursor, the
     * preview path and the magnifier all use it.
     */
    private val offsetY = 150f

    /**
     * Sets up a new session: resets the overlay, records connectivity and registers for changes,
     * and creates the renderer over the content transform and imageMatrix with a zero size that
     * applyMask later replaces. getBinding()!! requires the binding to exist here.
     */
    override fun onInitialized() {
        super.onInitialized()
        resetMask()
        networkConnected = NetworkUtils.isConnected()
        NetworkUtils.registerConnectionCallback(this)
        overlayRenderer = MatrixMapper(getImageFixContent().getTransform(), imageMatrix, IntSize.Zero)
        currentMask = null
        currentMaskValue = null
        updateSourceBitmap(null)
        setBusy(false)
        magnifier = Magnifier(getBinding()!!.root.context, circleSize)
        // The tree's Magnifier never hides itself, so there is no auto-hide to turn off.
        // A 115 dp lens with 15 dp corners.
        val lensSize = SizeUtils.dpToPx(115f).toFloat()
        magnifier?.shape?.setRoundRect(0f, 0f, lensSize, lensSize, SizeUtils.dpToPx(15f).toFloat())
        networkListener.register()
    }

    val mapPointsBuffer by lazy { FloatArray(4) }  // 预分配数组
    val mapRectBuffer by lazy { RectF() }  // 预分配矩形


    override fun onSizeChanged(w: Int, h: Int) {
        super<PhotoFixView.Listener>.onSizeChanged(w, h)
    }

    override fun dispatchTouch(event: MotionEvent): Boolean {
        return super<PhotoFixView.Listener>.dispatchTouch(event)
    }

    /**
     * Also passed as baseSign when the tutorial is opened.
     */
    override fun getSavedKey(): String {
        return "遮罩";
    }


    /**
     * Clearing currentMask first makes a load still in flight drop its result rather than reapply
     * an overlay after the bake.
     */
    override fun onUnlocked() {
        currentMask = null
        saveBitmapToCache()
    }


    /**
     * Decides once per gesture: a pivot inside the overlay's opaque area picks SCALE, zooming
     * about the fingers, and anything else picks MOVE, zooming about the overlay's own centre.
     */
    fun updateTouchMode(x: Float, y: Float) {
        if (touchMode == ToolModeAnnotation.NONE) {
            val point = PointF(x, y)
            touchMode = if (isPointInsideImage(point)) ToolModeAnnotation.SCALE else ToolModeAnnotation.MOVE
        }
    }

    /**
     * Rejects a step when bitmap.width × getScaleX(imageMatrix) × factor leaves 250..8000; width
     * 1000 at scale 0.3 with factor 0.8 gives 240 and is ignored. With no bitmap there is no
     * limit.
     */
    override fun onScale(event: MotionEvent, factor: Float, pivotX: Float, pivotY: Float) {
        val bitmap = sourceBitmap
        if (bitmap != null
                && (bitmap.width * getScaleX(imageMatrix) * factor < 250
                        || bitmap.width * getScaleX(imageMatrix) * factor > 8000)
        ) {
            return
        }

        updateTouchMode(pivotX, pivotY)
        if (touchMode == ToolModeAnnotation.SCALE) {
            imageMatrix.postScale(factor, factor, pivotX, pivotY)
        } else if (touchMode == ToolModeAnnotation.MOVE) {
            // Scales about the centre of the opaque bounds as currently mapped, so a pinch outside
            // the overlay resizes it in place.
            imageMatrix.mapRect(mapRectBuffer, this.maskBounds)
            imageMatrix.postScale(factor, factor, mapRectBuffer.centerX(), mapRectBuffer.centerY())
        }
        invalidate()
    }

    /**
     * Rotation and panning go straight into imageMatrix in view space; only scaling is limited.
     */
    override fun onRotate(event: MotionEvent, angle: Float, centerX: Float, centerY: Float) {
        imageMatrix.postRotate(angle, centerX, centerY)
        invalidate()
    }

    override fun onMove(event: MotionEvent, distanceX: Float, distanceY: Float) {
        imageMatrix.postTranslate(distanceX, distanceY)
        invalidate()
    }


    fun onGestureEnd() {

    }

    /**
     * Flag A means undo is possible and flag B redo, matching canUndo and canRedo2.
     */
    fun refreshUndoState() {
        setFlagA(undoStack.size > 0)
        setFlagB(redoStack.size > 0)
    }

    /**
     * Drops the stroke in progress without commitStroke, so sourceBitmap is unchanged; an undo
     * snapshot already taken for that stroke stays on the stack.
     */
    fun onEditCancelled() {
        isDrawing = false
        setBusy(false)
        maskPath.reset()
        invalidate()
    }


    /**
     * Returns to the no-overlay state with blur back at 15 and brush mode off, selects the first
     * translation group of the loaded mask data and announces its key on overLayerTabSelected,
     * then clears the history. With no maskBean value or no translations nothing is selected.
     */
    fun resetMask() {
        bitmapTarget = null
        updateSourceBitmap(null)
        setBlurRadius(15f)
        currentMask = null
        currentMaskValue = null
        maskEnabled = false
        overlayViewModel.maskBean.value?.run {
            translations?.getOrNull(0)?.run {
                overlayViewModel.selectKey(key ?: "")
                overLayerTabSelected.tryEmit(key)
            }
        }
        resetState()
    }

    /**
     * The only place sourceBitmap is assigned, keeping hasImage and maskBounds in step and
     * redrawing; null or an all-transparent bitmap leaves maskBounds as it was.
     */
    private fun updateSourceBitmap(bitmap: Bitmap?) {
        sourceBitmap = bitmap
        hasImage = bitmap != null
        if (bitmap != null) {
            BitmapRects.opaqueBounds(bitmap).takeUnless { it.isEmpty }?.let {
                maskBounds.set(it)
            }
        }
        invalidate()
    }

    /**
     * A positive radius also narrows the brush, width = 100 - 30 × radius / 100, so 15 gives 95.5
     * and 100 gives 70; zero or less removes the blur and keeps the current width.
     */
    fun setBlurRadius(radius: Float) {
        blurRadius = radius
        paint.maskFilter = if (radius <= 0f) {
            null
        } else {
            paint.strokeWidth = 100f - 30f * radius / 100f
            BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
        }
    }

    /**
     * Transparency is exchanged as a percentage; setMaskAlpha(50) stores 0.5 and sets paint alpha
     * to (127.5).toInt() = 127.
     */
    fun getMaskAlpha(): Float {
        return maskAlpha * 100f
    }

    fun setMaskAlpha(alpha: Float) {
        maskAlpha = alpha / 100f
        paint.alpha = (alpha / 100f * 255f).toInt()
        invalidate()
    }

    /**
     * Turning editing off removes the blur from paint, and turning it on rebuilds it from
     * blurRadius; the stroke width stays as setBlurRadius left it.
     */
    fun setMaskEditing(enabled: Boolean) {
        if (!enabled) {
            paint.maskFilter = null
        } else {
            paint.maskFilter = if (blurRadius <= 0f) null else BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL)
        }
        maskEnabled = enabled
    }

    /**
     * Writes an animated Compose Rect into the RectF that animateToRect reuses each frame.
     */
    private fun copyRect(target: RectF, rect: Rect) {
        target.left = rect.left
        target.top = rect.top
        target.right = rect.right
        target.bottom = rect.bottom
    }


    /**
     * Maps the top-left and bottom-right of maskBounds into view space and builds four corners
     * from those two x and two y values, passed to QuadGeometry.contains as top-left, top-right,
     * bottom-left, bottom-right.
     */
    fun isPointInsideImage(point: PointF): Boolean {
        mapPointsBuffer[0] = maskBounds.left
        mapPointsBuffer[1] = maskBounds.top
        mapPointsBuffer[2] = maskBounds.right
        mapPointsBuffer[3] = maskBounds.bottom
        imageMatrix.mapPoints(mapPointsBuffer)

        return QuadGeometry.contains(
                PointF(mapPointsBuffer[0], mapPointsBuffer[1]),
                PointF(mapPointsBuffer[2], mapPointsBuffer[1]),
                PointF(mapPointsBuffer[0], mapPointsBuffer[3]),
                PointF(mapPointsBuffer[2], mapPointsBuffer[3]),
                point
        )
    }


    /**
     * Outlines a ring of diameter circleSize centred offsetY above the given point, where the
     * stroke actually erases; a 0 to 360 arc without centre is a full ring.
     */
    fun drawBrushCursor(centerX: Float, centerY: Float, canvas: Canvas) {
        canvas.drawArc(
                centerX - circleSize / 2f,
                centerY - offsetY - circleSize / 2f,
                centerX + circleSize / 2f,
                centerY - offsetY + circleSize / 2f,
                0f,
                360f,
                false,
                strokePaint
        )
    }

    /**
     * Pause state follows visibility only when no load is running.
     */
    fun onHiddenChanged(hidden: Boolean) {
        if (!isLoading()) {
            setPaused(hidden)
        }
    }

    /**
     * The magnifier follows the erase point, offsetY above the finger. The first contour of the
     * path is a bare moveTo at the down point, which draws nothing.
     */
    fun handleTouch(event: MotionEvent) {
        magnifier?.updateTouchPosition(
                event.x,
                event.y - offsetY,
                getBinding()!!.photoFixView.width,
                getBinding()!!.photoFixView.height
        )
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                maskPath.moveTo(event.x, event.y)
                lastPoint.x = event.x
                lastPoint.y = event.y
                touchStart.set(event.x, event.y)
                exceededSlop = false
            }

            MotionEvent.ACTION_MOVE -> {
                // The move that first crosses the slop still returns, so the line begins on the
                // following move.
                if (!exceededSlop) {
                    exceededSlop = Geometry.distance(
                            event.x,
                            event.y,
                            touchStart.x,
                            touchStart.y
                    ) > (getMarginPx())
                    return
                }
                if (!isDrawing && sourceBitmap != null) {
                    // The undo snapshot of the pre-stroke bitmap is saved on the main thread,
                    // once per stroke, when isDrawing first turns true.
                    activityScope.launch(Dispatchers.Main.immediate) {
                        onNewEdit()
                    }
                    // Opens a new contour here, so the visible line starts at the current point
                    // rather than at the down point.
                    maskPath.moveTo(event.x, event.y)
                    isDrawing = true
                    lastPoint.x = event.x
                    lastPoint.y = event.y
                }
                maskPath.lineTo(event.x, event.y)
                lastPoint.x = event.x
                lastPoint.y = event.y
            }

            MotionEvent.ACTION_UP -> {
                // The commit uses drawPath from the last drawn frame, then the live path is
                // cleared.
                isDrawing = false
                commitStroke()
                maskPath.reset()
            }
        }
    }

    /**
     * Unregisters the listener registered in onInitialized and stops a running rect animation on
     * the UI dispatcher; with overlayRenderer null, the draw and gesture code skip it until
     * onInitialized creates a new one.
     */
    override fun onDisplayHide() {
        super.onDisplayHide()
        ActivityNavigator2.hideVipTip()
        networkListener.unregister()
        currentMask = null
        val animation = rectAnimatable
        rectAnimatable = null
        if (animation != null) {
            if (animation.isRunning) {
                activityScope.launch(AndroidUiDispatcher.Main) {
                    animation.stop()
                }
            }
        }
        overlayRenderer = null
    }

    /**
     * drawPath must already hold the stroke in view space, as drawOverlay writes it each frame; it
     * is mapped by the inverse of imageMatrix into bitmap pixels, and stroke width and blur are
     * scaled by the same factor. For an overlay shown at half size the inverse scale is 2, so a
     * 95.5 px stroke with blur 15 erases 191 px with blur 30.
     */
    fun commitStroke() {
        Logger3.log("exp", "gegegegegegegege")
        sourceBitmap?.run {
            val canvas = CanvasPool.obtainCanvas()
            canvas.setBitmap(this)
            val matrix: Matrix = Matrix()
            val viewMatrix = Matrix(imageMatrix)
            val currentPaint = Paint(paint)
            val paintMaskFilter = paint.maskFilter
            // 把Path拿到Bitmap坐标系下,同时实体化
            imageMatrix.invert(matrix)
            drawPath.transform(matrix)
            // 把Paint拿到Bitmap坐标系下
            val paintStrokeWidth = paint.strokeWidth
            paint.strokeWidth *= this@MaskViewModel.getScaleX(matrix)
            paint.maskFilter = if (blurRadius <= 0) null else BlurMaskFilter(blurRadius * this@MaskViewModel.getScaleX(matrix), BlurMaskFilter.Blur.NORMAL)
            paint.xfermode = clearXfermode
            val savedAlpha = paint.alpha
            // Full alpha so the permanent erase matches the preview whatever the overlay's
            // transparency.
            paint.alpha = 255
            canvas.drawPath(drawPath, paint)
            paint.xfermode = null
            paint.alpha = savedAlpha
            CanvasPool.recycleCanvas(canvas)
            drawPath.reset()
            // 还原Bitmap坐标系到View坐标系
            paint.strokeWidth = paintStrokeWidth
            paint.maskFilter = paintMaskFilter
            // Restoring matrix and paint keeps the preview unaffected by the bitmap-space
            // settings.
            imageMatrix.set(viewMatrix)
            paint.set(currentPaint)
        }
    }

    /**
     * Shows the VIP tip when ifNeedVip is set and UnlockHelper.checkUnlockByTypeNoActivity(9,
     * false) returns true, otherwise hides it; ifNeedVip also drives setProcessing. Flags C and D
     * mark an overlay as present, and the blur returns to 15.
     */
    fun applyMask(bitmap: Bitmap, ifNeedVip: Boolean = false) {
        if (ifNeedVip && UnlockHelper.checkUnlockByTypeNoActivity(9, false)) {
            ActivityNavigator2.showVipTip()
        } else {
            ActivityNavigator2.hideVipTip()
        }
        Logger3.log("changeMask", "ifNeedVip $ifNeedVip")
        setProcessing(ifNeedVip)

        setFlagC(true)
        setFlagD(true)
        setBlurRadius(15f)
        // Erasing draws into this bitmap, so it has to be mutable ARGB_8888; any other bitmap is
        // copied.
        updateSourceBitmap(if (bitmap.isMutable && bitmap.config == Bitmap.Config.ARGB_8888) {
            bitmap
        } else {
            bitmap.copy(Bitmap.Config.ARGB_8888, true)
        })

        // Fits the overlay centred inside the content's displayed rect. Example: content shown at
        // (0, 100)–(1080, 1540) and a 2000 × 1000 mask scale by min(1080/2000, 1440/1000) = 0.54
        // to 1080 × 540, with top at 100 + (1440 - 540) / 2 = 550.
        RectF(
                0f,
                0f,
                getImageFixContent().displayContent.width.toFloat(),
                getImageFixContent().displayContent.height.toFloat()
        ).apply {
            getImageFixContent().getTransform().mapRect(this)
            val source = RectF(
                    0f,
                    0f,
                    bitmap.width.toFloat(),
                    bitmap.height.toFloat()
            )
            imageMatrix.setRectToRect(
                    source,
                    this,
                    Matrix.ScaleToFit.CENTER
            )
        }

        // Replaces the IntSize.Zero the renderer was created with in onInitialized.
        overlayRenderer?.updateSize(
                IntSize(
                        width = bitmap.width,
                        height = bitmap.height
                )
        )

        invalidate()
    }


    /**
     * Animates the content transform from where the content is now to a fit-centre inside
     * finalBounds; 1000 × 500 content and bounds (0, 0, 800, 800) end at (0, 200, 800, 600). The
     * reused Animatable first snaps to the real start if it differs, and each frame refits the
     * transform to the animated rect.
     */
    fun animateToRect(finalBounds: IntRect) {
        activityScope.launch(AndroidUiDispatcher.Main) {
            val bitmap = getImageFixContent().displayContent
            val source = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
            val current = RectF()
            val target = finalBounds.toRect().toAndroidRectF()
            getImageFixContent().getTransform().mapRect(current, source)
            val matrix = Matrix()
            matrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER)
            matrix.mapRect(target, source)
            // Exact comparison of the four edges; an unchanged layout skips the animation.
            if (current == target) {
                return@launch
            }
            val from = current.toComposeRect()
            val to = target.toComposeRect()
            val animation = rectAnimatable ?: Animatable(from, Rect.VectorConverter).also { rectAnimatable = it }
            if (animation.value != from) {
                animation.snapTo(from)
            }
            animation.animateTo(to) {
                copyRect(target, value)
                getImageFixContent().getTransform().setRectToRect(source, target, Matrix.ScaleToFit.CENTER)
                invalidate()
            }
        }
    }


    override fun allowsPan(): Boolean {
        return true
    }

    /**
     * Only clipBounds is used; the offsets and imageBounds are ignored.
     */
    fun onCropRectChanged(offsetX: Int, offsetY: Int, imageBounds: IntRect, clipBounds: IntRect): Boolean {
        animateToRect(clipBounds)
        return true
    }

    fun canDragOutside(): Boolean {
        return false
    }

    override fun showTutorial() {
        getBinding()?.imageFixFragment?.start(TutorialDetailFragment.newInstance(baseSign = this.getSavedKey()))
    }

    /**
     * Bakes the overlay into displayContent with paint, so its transparency applies.
     * Post-concatenating the content's inverted matrix turns imageMatrix from view space into
     * displayContent pixel space, and it stays that way. The overlay is then stored under an
     * ie-<millis>-cache key, and an OverlayOperation with that key, imageMatrix and the content
     * width is added before sourceBitmap is recycled and cleared.
     */
    fun saveBitmapToCache() {

        sourceBitmap?.let {

            val canvas = CanvasPool.obtainCanvas()
            canvas.setBitmap(getImageFixContent().displayContent)
            imageMatrix.postConcat(getImageFixContent().getInvertedMatrix())
            canvas.drawBitmap(it, imageMatrix, paint)
            CanvasPool.recycleCanvas(canvas)
            val newCacheKey = "ie-${System.currentTimeMillis()}-cache"
            BitmapCache.create("tem").put(newCacheKey, it)
            ImageFixDelegate.operations.add(OverlayOperation(newCacheKey, imageMatrix, getImageFixContent().displayContent.width))
        }
        sourceBitmap?.recycle()
        updateSourceBitmap(null)
    }

    /**
     * Clears both stacks and all four flags, leaving the current bitmap as it is.
     */
    override fun resetState() {
        undoStack.clear()
        redoStack.clear()
        Logger3.log("ljs", "resetState")
        setFlagC(false)
        setFlagA(false)
        setFlagB(false)
        setFlagD(false)
    }

    // The item is applied when an overlay is on the picture (flag C, set by applyMask); applying
    // goes through tryUnlock, so the unlock check stays in force.
    override fun isItemApplied(): Boolean = isFlagC()

    override fun applyItem() {
        tryUnlock()
    }

    // The top bar (ImageFixActions): undo and redo walk the mask history; help is the tutorial.
    override fun canUndo(): Boolean {
        return isFlagA()
    }

    override fun canRedo2(): Boolean {
        return isFlagB()
    }

    /**
     * Flag C is set by applyMask and cleared by onExitRequested and resetState.
     */
    override fun hasClipContent(): Boolean = isFlagC()

    /**
     * Flag D changes in the same three places as flag C and with the same values.
     */
    override fun hasNoUndo(): Boolean = isFlagD()

    override val isUndoEnabled: Boolean get() = false

    override val isLocked: Boolean get() = true

    override val isPreviewing: Boolean get() = false

    override fun canRedo(): Boolean = false

    override fun onFinish(vibrate: Boolean) {}

    /**
     * Shows the unedited photo while vibrate is true; drawOverlay then draws the content alone.
     */
    override fun onExit(vibrate: Boolean) {
        getImageFixContent().setShowOriginal(vibrate)
        invalidate()
    }

    override fun onDestroyed() = showTutorial()

    /**
     * Undo, done only with history and an idle editor. A shown state that came from an earlier
     * undo or redo has its key moved to redoStack; otherwise the live bitmap is snapshotted first.
     * Trace: two strokes leave undo [k0, k1] and current null; undo saves s2 to redo and shows k1,
     * leaving undo [k0]; a redo then pushes k1 back and shows s2.
     */
    override fun onPause() {
        if (undoStack.isNotEmpty() && !isLoading() && !isBusy()) {
            if (canUndo()) {
                Haptics.vibrate(100L)
            }
            currentCacheKey?.let {
                redoStack.add(it)
                currentCacheKey = undoStack.pop()
            } ?: run {
                //保存到 Redo 目录
                redoStack.add(saveUndoSnapshot())
                currentCacheKey = undoStack.pop()
            }
            updateSourceBitmap(BitmapCache.create("tem").getBitmap(currentCacheKey!!))
            invalidate()
            // 重置撤销重做按钮状态
            setFlagA(undoStack.isNotEmpty())
            setFlagB(redoStack.isNotEmpty())
        }
    }

    /**
     * Redo, the mirror of onPause: the shown key goes back onto undoStack and the top redo key
     * becomes the shown state.
     */
    override fun onStart() {
        if (redoStack.isNotEmpty() && !isLoading() && !isBusy()) {
            if (canRedo2()) {
                Haptics.vibrate(100L)
            }
            undoStack.add(currentCacheKey)
            currentCacheKey = redoStack.pop()
            updateSourceBitmap(BitmapCache.create("tem").getBitmap(currentCacheKey!!))

            setFlagA(undoStack.isNotEmpty())
            setFlagB(redoStack.isNotEmpty())
            invalidate()
        }
    }

    /**
     * Stores sourceBitmap in the "tem" cache under a key built from the current time in
     * milliseconds and returns that key.
     */
    fun saveUndoSnapshot(): String {
        val key = "if-undo-${System.currentTimeMillis()}"
        BitmapCache.create("tem").put(key, sourceBitmap)
        return key
    }

    /**
     * Runs as a stroke starts: the pre-stroke bitmap becomes the newest undo entry, redo history
     * is discarded, and currentCacheKey is cleared so the next undo snapshots the live bitmap.
     */
    fun onNewEdit() {
        undoStack.add(saveUndoSnapshot())
        redoStack.clear()
        currentCacheKey = null
        setFlagA(true)
        setFlagB(false)
    }


    /**
     * Reloads the overlay data only on a change from disconnected to connected.
     */
    override fun onConnected(info: NetworkUtils.NetworkType?) {
        Logger3.log("onConnected", info, networkConnected)
        if (!networkConnected) overlayViewModel.reload()
        networkConnected = true
    }


}

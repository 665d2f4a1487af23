package com.ralbenex.stickers

import coil3.SingletonImageLoader
import coil3.request.SuccessResult
import coil3.request.ImageRequest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Size
import android.view.MotionEvent
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.ralbenex.codeutils.AppContext
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.liveeventbus.BusGate
import com.ralbenex.database.bean.StickersBean
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy

import java.util.concurrent.CancellationException

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.BackgroundBlendTransformation
import unnamed.BitmapImage
import unnamed.loadBitmapWithManager
import unnamed.CanvasLayer
import unnamed.CanvasPool
import unnamed.DeleteAction
import unnamed.EditorView
import unnamed.ErrorReporter
import unnamed.ImageConversions
import unnamed.ImageWrapper
import unnamed.Logger
import unnamed.MatrixTracker
import unnamed.PayChecker
import unnamed.ReplaceAction
import unnamed.RestoreAction
import unnamed.SizeLimiter
import unnamed.Sticker
import unnamed.StickerCallbacks
import unnamed.StickerDrawer
import unnamed.StickerGestureDetector
import unnamed.StickerLoader
import unnamed.StyleAction
import unnamed.ToastUtils
import unnamed.TransformAction
import coil3.request.allowHardware
import coil3.request.bitmapConfig

class StickerEditor(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val editorView: EditorView,
    private val loadSize: Int,
    private var pendingSticker: StickersBean? = null,
    private val onContentChanged: (Boolean) -> Unit,
    private val onPaidChanged: (Boolean) -> Unit,
    private val onLimitReached: () -> Unit,
    private val defaultOffset: (EditorView) -> Offset = { Offset(it.width / 2.0f, it.height / 2.0f) },
) : CanvasLayer, MatrixTracker.Listener, StickerCallbacks.Host {

    // Captured once, so later changes to editorView.currentDrawable do not affect the blend
    // background.
    private val baseImage: ImageWrapper? = editorView.currentDrawable
    private val matrixTracker = MatrixTracker(editorView.drawMatrix)
    val stickerList: StickerContainer by lazy { createStickerList() }
    private val touchGesture: StickerGestureDetector by lazy { createTouchGesture() }
    private var canvasScale = 1f
    private var minScale = 0.04f
    private var maxScale = 5f
    private var gestureActive = false
    private var awaitingPointer = true
    private var lastSelected: Sticker? = null
    private var paid = false
    private var onMatrixChanged: ((Matrix) -> Unit)? = null
    private var controlSticker: Sticker? = null
    private var pendingChange = false
    private var styleActive = false

    // The interceptors and listeners registered here read acceptAdd, canMove and canTransform only
    // when they are invoked. Those properties are initialized after this block, so invoking them
    // during construction would see false.
    init {
        editorView.attachTracker(matrixTracker)
        canvasScale = editorView.renderer.viewport.scale
        stickerList.setChangeInterceptor(object : StickerCallbacks.ChangeInterceptor() {
            override fun onChange(entry: StickerCallbacks.Entry): Boolean {
                // This never blocks a change. It only marks it, and onGestureEnd consumes and
                // clears the mark.
                pendingChange = true
                return false
            }
        })

        stickerList.setAddInterceptor(object : StickerCallbacks.AddInterceptor() {
            override fun shouldBlock(entry: StickerCallbacks.Entry): Boolean {
                // 贴纸数量上限
                return if (stickerCount >= 50) {
                    onLimitReached.invoke()
                    true
                } else {
                    !acceptAdd
                }
            }
        })
        matrixTracker.setListener(this)
        touchGesture.setHitTest(object : StickerGestureDetector.HitTest() {
            override fun hitTest(x: Float, y: Float): Boolean {
                return stickerList.selected?.isInside(x, y)
                    ?: stickerList.selected?.isInside(x, y) ?: false
            }
        })
        touchGesture.setListener(object : StickerGestureDetector.Listener() {

            override fun onScale(event: MotionEvent, scale: Float, focusX: Float, focusY: Float) {
                // Scaling and rotating need both pointers to have started on the selected sticker
                // (canTransform), which is decided in onTouch.
                if (!canTransform || !canMove) return
                stickerList.selected?.let { sticker ->
                    if (sticker.scaleBy(scale, minScale, maxScale)) {
                        editorView.invalidate()
                    }
                    setStyleActive(true)
                }
            }

            override fun onMove(event: MotionEvent, dx: Float, dy: Float) {
                if (!canMove) return
                stickerList.selected
                    ?.let { sticker ->
                        val tranX = sticker.positionX
                        val tranY = sticker.positionY
                        // The new position is clamped into the image bounds, and only the
                        // difference actually travelled is applied, so the sticker's anchor cannot
                        // leave the image.
                        val newTranX = (dx + tranX).coerceIn(
                            editorView.renderer.imageBounds.left,
                            editorView.renderer.imageBounds.right
                        )
                        val newTranY = (dy + tranY).coerceIn(
                            editorView.renderer.imageBounds.top,
                            editorView.renderer.imageBounds.bottom
                        )
                        val offsetX = newTranX - tranX
                        val offsetY = newTranY - tranY
                        sticker.translateBy(offsetX, offsetY)

                        editorView.invalidate()
                    }
                setStyleActive(true)
            }

            override fun onRotate(event: MotionEvent, angle: Float, pivotX: Float, pivotY: Float) {
                if (!canTransform || !canMove) return
                stickerList.selected?.let { sticker ->
                    sticker.rotateBy(angle)
                    editorView.invalidate()
                    setStyleActive(true)
                }
            }
        })
        stickerList.history.setOnApply { action ->
            when (action) {
                is StyleAction -> {
                    loadDrawable(action.sticker, action.hasStyle(), action.sticker.skipsDraw(), action.hasStyle())
                }

                is ReplaceAction -> {
                    val previous = action.previousSticker
                    // Replacing a styled sticker turns its effect off and reloads the previous
                    // source without the style blend.
                    if (hasAnimation(action.sticker) && previous != null) {
                        action.sticker.enableEffect(false)
                        loadDrawable(previous, false, false, false) {
                            editorView.invalidate()
                        }
                    }
                }

                is DeleteAction -> {
                    // After a delete, the previously selected sticker is reselected if it still
                    // exists. Otherwise the last sticker in the list is selected, and if the list
                    // is empty nothing is selected.
                    if (lastSelected == action.sticker) {
                        lastSelected = null
                    }
                    val last = lastSelected
                    var target: Sticker? = null
                    if (last != null && !stickerList.contains(last)) {
                        lastSelected = null
                    } else {
                        target = last
                    }
                    if (target == null) {
                        target = stickerList.lastOrNull()
                    }
                    if (target != null) {
                        stickerList.select(target)
                    }
                }
            }
        }
        stickerList.history.setOnRevert { action ->
            if (action is RestoreAction) {
                // True is returned only when a styled drawable reload was started here. Every
                // other revert returns false.
                if (hasAnimation(action.sticker)) {
                    loadDrawable(action.sticker, true, !action.sticker.skipsDraw(), true) {
                        editorView.invalidate()
                    }
                    return@setOnRevert true
                }
            } else if (action is TransformAction) {
                setStyleActive(true)
            }
            false
        }
    }

    private val keyStates = HashMap<String, Boolean>()

    private val lock = Any()

    private val drawer: StickerDrawer by lazy { createDrawer() }
    private val glide: RequestManager = Glide.with(AppContext.get())

    private var acceptAdd = true
    private var canMove = true
    private var canTransform = true

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }

    private var canAdd: () -> Boolean = {
        false
    }

    private fun launchInScope(
        launchContext: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        return lifecycleOwner.lifecycleScope.launch(launchContext, start, block)
    }

    private fun createDrawer(): StickerDrawer {
        return StickerDrawer().apply {
            setInvalidateCallback { editorView.invalidate() }
        }
    }

    private fun createStickerList(): StickerContainer {
        val itemList = StickerContainer(context).apply {
            onSelectionChanged { previous, current -> switchSelection(previous, current) }
            setItemMaxWidth(400)
            setItemMaxHeight(400)
            setKeepInBounds(true)
            setCanvasScale(editorView.renderer.viewport.scale)
            setHost(this@StickerEditor)
            onItemsChanged { onContentChanged(hasContent()) }
        }
        return itemList
    }

    private fun createTouchGesture(): StickerGestureDetector {
        return StickerGestureDetector()
    }

    override fun onInvalidate() {
        editorView.invalidate()
    }

    suspend fun loadUriImage(
        uri: Uri,
        postIntop: suspend () -> Unit
    ) {
        if (stickerList.size >= 50) {
            onLimitReached.invoke()
            return
        }

        withContext(Dispatchers.Main) {
            try {
                editorView.prepareForLoad()
                val loader = SingletonImageLoader.get(editorView.imageContext)
                val request = ImageRequest.Builder(editorView.imageContext)
                    .data(uri)
                    .size(loadSize)
                    .allowHardware(false)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .build()
                val result = loader.execute(request)
                if (result !is SuccessResult) {
                    throw RuntimeException()
                }
                val drawable = ImageConversions.toDrawable(result.image, context.resources)

                var dwidth = drawable.intrinsicWidth.toFloat()
                var dheight = drawable.intrinsicHeight.toFloat()
                // Stickers larger than half the view are shrunk to fit in half of it. For example,
                // a 1200x600 image in a 1080x1920 view gives min(1080/2400, 1920/1200) = 0.45, so
                // the sticker becomes 540x270.
                if (dwidth > editorView.width / 2 || dheight > editorView.height / 2) {
                    val scale = min(editorView.width / (dwidth * 2f), editorView.height / (2f * dheight))
                    dwidth *= scale
                    dheight *= scale
                }
                stickerList.setViewWidth(editorView.width)
                stickerList.setViewHeight(editorView.height)
                stickerList.setBounds(editorView.renderer.imageBounds)
                val center = computeOffset(null)
                val offsetX: Float = center.x
                val offsetY: Float = center.y
                val item = stickerList.addSticker(
                    offsetX,
                    offsetY,
                    dwidth.toInt(),
                    dheight.toInt(),
                    drawable
                )
                item.source = uri
                item.key = uri.toString()
                editorView.invalidate()
                onContentChanged(hasContent())
                postIntop()
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine still stops. Every other failure only
                // shows a toast.
                if (e is CancellationException) throw e
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.show(AppContext.get(), com.ralbenex.commont.R.string.not_network, Toast.LENGTH_SHORT)
                } else {
                    ToastUtils.show(AppContext.get(), com.ralbenex.commont.R.string.network_timeout, Toast.LENGTH_SHORT)
                }
                editorView.invalidate()
            }
        }
    }

    suspend fun loadStickerImage(
        stickerBean: StickersBean,
        postIntop: suspend () -> Unit
    ) {

        if (stickerCount >= 50) {
            onLimitReached.invoke()
            return
        }

        withContext(Dispatchers.Main) {
            editorView.prepareForLoad()
            try {
                val hotLink = StickerLoader.isHotLink(stickerBean)
                val bitmap: Bitmap = if (!hotLink) {
                    val logger = Logger
                    val savedCount = logger.config.methodCount
                    val savedOffset = logger.config.methodOffset
                    if (logger.config.isEnabled) {
                        // 记录日志期间临时使用当前的日志设置
                        val (currentCount, currentOffset) = synchronized(logger.config) {
                            logger.config.methodCount to logger.config.methodOffset
                        }
                        logger.config.methodCount = savedCount
                        logger.config.methodOffset = savedOffset
                        try {
                            val style = StickerLoader.styleOf(stickerBean)
                            Logger.logTag(
                                "SearchImageImageLoader",
                                "加载非热链接, data=" + stickerBean + " , style=" + style
                            )
                        } finally {
                            synchronized(logger.config) {
                                if (logger.config.methodCount == savedCount && logger.config.methodOffset == savedOffset) {
                                    logger.config.methodCount = currentCount
                                    logger.config.methodOffset = currentOffset
                                }
                            }
                        }
                    }
                    StickerLoader.trace("加载非热链接图片")
                    StickerLoader.fetcher(context)
                        .fetch(stickerBean)
                } else {
                    StickerLoader.trace("加载热链接图片")
                    loadBitmapWithManager(stickerBean, glide) { builder ->
                        builder.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .override(loadSize)
                            .set(DownsampleStrategy.OPTION, DownsampleStrategy.AT_MOST)
                    }
                }

                val drawable = BitmapDrawable(context.resources, bitmap)
                Logger.log(bitmap, drawable.intrinsicWidth, drawable.intrinsicHeight, bitmap.density)
                if (stickerBean.pay > 0) {
                    paid = true
                    onPaidChanged(true)
                }
                stickerList.setViewHeight(editorView.height)
                stickerList.setViewWidth(editorView.width)
                val center = computeOffset(stickerBean.small)
                val offsetX: Float = center.x
                val offsetY: Float = center.y

                stickerList.setBounds(editorView.renderer.imageBounds)
                val bmWidth = bitmap.width
                val bmHeight = bitmap.height
                val wdithHeightRatio = bmWidth.toFloat() / bmHeight
                //图片布局宽高
                val layoutWidth: Int
                val layoutHeight: Int

                // The shorter side gets the smaller item limit and the aspect ratio is kept. With
                // both limits at 400, a 300x600 bitmap (ratio 0.5) is laid out at 400x800.
                if (bmWidth < bmHeight) {
                    layoutWidth = min(stickerList.maxItemWidth(), stickerList.maxItemHeight())
                    layoutHeight = (layoutWidth / wdithHeightRatio).roundToInt()

                } else {
                    layoutHeight = min(stickerList.maxItemWidth(), stickerList.maxItemHeight())
                    layoutWidth = (layoutHeight * wdithHeightRatio).roundToInt()
                }
                val item = stickerList.addSticker(
                    offsetX,
                    offsetY,
                    layoutWidth,
                    layoutHeight,
                    drawable
                )
                item.markPaid(stickerBean.pay > 0)
                item.showSelected(true)
                item.showBorder(true)
                item.showControls(true)
                item.key = stickerBean.small
                item.source = stickerBean
                item.markPaid(stickerBean.pay > 0)


                editorView.invalidate()
                onContentChanged(hasContent())
                postIntop()
            } catch (e: Exception) {
                Logger.log(stickerBean, e)
                // The error is logged before the cancellation check, so cancellations are logged
                // too.
                if (e is CancellationException) throw e
                if (stickerBean.cacheState.value == 1) {
                    ToastUtils.show(
                        AppContext.get(),
                        com.ralbenex.stickers.R.string.sticker_load_error,
                        Toast.LENGTH_SHORT
                    )
                } else {
                    if (!NetworkUtils.isConnected()) {
                        ToastUtils.show(
                            AppContext.get(),
                            com.ralbenex.commont.R.string.not_network,
                            Toast.LENGTH_SHORT
                        )
                    } else {
                        ToastUtils.show(
                            AppContext.get(),
                            com.ralbenex.commont.R.string.network_timeout,
                            Toast.LENGTH_SHORT
                        )
                    }
                }
                editorView.invalidate()
            } finally {
                // The user flag is cleared whether the load succeeded, failed or was cancelled.
                stickerBean.setFormUser(false)
            }
        }
        editorView.invalidate()
    }


    /**
     * 贴纸需要的绘制区域
     */
    fun computeDrawSize(
        current: ImageWrapper,
        outSize: Int,
        defMinScale: Float = 1f
    ): Size {
        // Work on a snapshot of the stickers. With an empty list minScale stays at
        // Float.MAX_VALUE, which is never below defMinScale, so the image's own size is passed to
        // SizeLimiter.
        val mStickers = ArrayList(stickerList)
        if (mStickers.isEmpty()) {
            IntSize.Zero
        }
        val deltaTransform = Matrix()
        val reversMatrix = Matrix()
        editorView.drawMatrix.invert(reversMatrix)
        val mapPoints = FloatArray(9)
        var minScale = Float.MAX_VALUE
        for (mSticker in mStickers) {
            deltaTransform.set(mSticker.matrix)
            // A sticker matrix maps into view space, and the inverted draw matrix maps view space
            // back to image pixels, so their product is the sticker's scale relative to the image.
            deltaTransform.postConcat(reversMatrix)
            minScale = minScale.coerceAtMost(getMatrixScale(deltaTransform, mapPoints))
        }
        val roundSize: IntSize
        if (minScale >= defMinScale) {
            roundSize = IntSize(current.width, current.height)
        } else {
            // The image is upscaled until the smallest sticker reaches defMinScale. For example,
            // with a smallest sticker scale of 0.5, defMinScale 1 and a 1000x800 image, the size
            // becomes 2000x1600 before SizeLimiter caps it at outSize.
            val scale = defMinScale / minScale
            roundSize = IntSize(
                (current.width * scale).roundToInt(),
                (current.height * scale).roundToInt(),
            )
        }
        return SizeLimiter.limit(roundSize.width, roundSize.height, outSize)
    }

    private fun getMatrixScale(matrix: Matrix, mapPoints: FloatArray): Float {
        matrix.getValues(mapPoints)
        // This is the length of the mapped x axis, so rotation does not change it. At scale 2
        // rotated 90°, MSCALE_X is 0 and MSKEW_Y is 2, which gives 2.
        return sqrt(mapPoints[Matrix.MSCALE_X].pow(2) + mapPoints[Matrix.MSKEW_Y].pow(2))
    }

    // Returns the part of delta that keeps position within [min, max]. Movement away from a bound
    // already passed is allowed, and movement further past it is dropped. For example, position
    // 90, max 100 and delta 25 returns 10, while position 105 and delta 5 returns 0.
    private fun clampDelta(delta: Float, position: Float, min: Float = 0f, max: Float): Float {
        if (delta == 0f) {
            return 0f
        }
        if (delta > 0f) {
            if (position >= max) {
                return 0f
            }
            if (position + delta > max) {
                return max - position
            }
        } else {
            if (position <= min) {
                return 0f
            }
            if (position + delta < min) {
                return min - position
            }
        }
        return delta
    }

    fun requestPaidAccess(
        activity: () -> ComponentActivity,
        result: (StickerEditor, Boolean) -> Unit
    ): Boolean {
        var needsPay = false
        for (sticker in stickerList) {
            val bean = sticker.source as? StickersBean
            if (bean != null && PayChecker.needsPay(bean)) {
                needsPay = true
            }
        }
        if (needsPay) {
            // When payment is needed, the result is posted to the main thread and true is returned
            // at once. Otherwise the result is delivered synchronously with false.
            launchInScope(Dispatchers.Main) {
                result(this@StickerEditor, true)
            }
            return true
        }
        result(this@StickerEditor, false)
        return false
    }

    // Returns the pending sticker once and clears it, so later calls return null.
    fun takePendingSticker() = pendingSticker.also {
        pendingSticker = null
    }

    fun getCanvasMatrix() = editorView.drawMatrix


    fun getOnMatrixChanged() = onMatrixChanged


    /**
     * 获取默认位置
     */
    fun computeOffset(key: String?): Offset {
        val stk: Sticker? = stickerList.run {
            lastOrNull()
        }
        // A sticker with the same key as the last one is offset by an eighth of that sticker's
        // size, so repeated adds cascade. For example, a last sticker at (300, 400) sized 400x400
        // gives (350, 450). Past the right or bottom edge of the image, the default offset is
        // used.
        val offset = if (stk == null || key == null || stk.key != key) {
            defaultOffset(editorView)
        } else {
            var x = stk.positionX + stk.itemWidth / 8f
            var y = stk.positionY + stk.itemHeight / 8f
            val right = editorView.renderer.imageBounds.right
            val bottom = editorView.renderer.imageBounds.bottom
            if (x > right || y > bottom) {
                defaultOffset(editorView)
            } else {
                x = x.coerceIn(0f, right)
                y = y.coerceIn(0f, bottom)
                Offset(x, y)
            }
        }
        return offset
    }

    override fun onDelta(
        mapMatrix: Matrix,
        invertMatrix: Matrix,
        deltaMatrix: Matrix
    ) {
        // Every sticker gets the same canvas delta so it stays fixed to the image. A failure is
        // reported, and the listener is still notified.
        try {
            for (sticker in stickerList) {
                sticker.run {
                    matrix.postConcat(deltaMatrix)
                    updateBounds()
                }
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
        onMatrixChanged?.invoke(deltaMatrix)
    }

    fun renderStickers(bg: ImageWrapper): ImageWrapper? {
        if (stickerList.isEmpty()) {
            return null
        }
        // A recycled background cannot be drawn, so no output is produced.
        if (bg.isRecycled()) {
            return null
        }

        val canvas = CanvasPool.obtainCanvas()
        val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        val result = CanvasPool.drawBase(canvas, bg, bgPaint)
        // The inverted draw matrix maps sticker view coordinates back into image space, and the
        // post-scale maps that space onto the output. For example, a 1000-px-wide drawable
        // rendered into a 2000-px result is scaled by 2.
        val transform = Matrix().apply {
            editorView.drawMatrix.invert(this)
            val drawable1 = editorView.currentDrawable
            if (drawable1 != null) {
                postScale(
                    result.width.toFloat() / drawable1.width,
                    result.height.toFloat() / drawable1.height
                )
            }
        }

        canvas.concat(transform)

        stickerList.forEach { drawElement ->
            drawElement.draw(canvas, bgPaint)
        }
        return result
    }

    override fun drawPreview(canvas: Canvas, matrix: Matrix, image: ImageWrapper?): Boolean {
        return super.drawPreview(canvas, matrix, image)
    }

    override fun getStrokeWidth(): Float {
        return super.getStrokeWidth()
    }

    override fun onShowPress(event: MotionEvent) {
        super.onShowPress(event)
    }

    override fun onScroll(event: MotionEvent, dx: Float, dy: Float) {

    }

    override fun onLongPress(event: MotionEvent) {
        super.onLongPress(event)
    }

    override fun onDoubleTap(event: MotionEvent): Boolean {
        return super.onDoubleTap(event)
    }

    override fun onPointerUp(event: MotionEvent) {
        super.onPointerUp(event)
    }

    override fun onDown(event: MotionEvent) {
        super.onDown(event)
        stickerList.selected?.run {
            showSelected(false)
            showBorder(false)
            showControls(false)
        }
    }

    override fun onSingleTap(event: MotionEvent, x: Float, y: Float) {
        // The delete hit is tested before selectAt runs, because selectAt may change which sticker
        // is selected.
        val hitDelete = stickerList.hitsDelete(x, y)
        setStyleActive(stickerList.selectAt(x, y))
        if (hitDelete) {
            stickerList.selected?.run {
                showSelected(false)
                showBorder(false)
                showControls(false)
            }
            stickerList.removeAt(x, y, false)
            editorView.invalidate()
        }
    }

    override fun onActivate() {
        editorView.attachTracker(MatrixTracker(matrixTracker))
    }

    private fun switchSelection(previous: Sticker?, current: Sticker?) {
        previous?.let {
            lastSelected = it
        }
        if (previous != current) {
            previous?.showSelected(false)
            previous?.showBorder(false)
            previous?.showControls(false)
            current?.showSelected(true)
            current?.showBorder(true)
            current?.showControls(true)
            editorView.invalidate()
        }
    }

    override fun onFling(event: MotionEvent, velocityX: Float, velocityY: Float) {
        super.onFling(event, velocityX, velocityY)
    }

    override fun onTouch(event: MotionEvent): Boolean {
        // With nothing selected, touches fall through to the default handling.
        val v = stickerList.selected ?: return super.onTouch(event)
        // A DOWN on a control handle captures the sticker, and every event goes to that handle
        // until onGestureCancel clears controlSticker.
        if (event.actionMasked == MotionEvent.ACTION_DOWN && v.hitsControl(event)) {
            controlSticker = v
        }
        controlSticker?.let {
            stickerList.setCanvasScale(editorView.renderer.viewport.scale)
            it.handleControlTouch(event)
            editorView.invalidate()
            return true
        }

        // The gesture mode is decided once, at the second pointer. Pointer 0 and pointer 1 both on
        // the sticker allows move, scale and rotate. Only pointer 0 on it allows move only. Only
        // pointer 1 on it blocks moving. Neither leaves the gesture to the canvas. onGestureCancel
        // rearms this.
        if (gestureActive) {
            touchGesture.onTouchEvent(event)
        } else if (awaitingPointer && event.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            //多指
            if (v.isInside(event.getX(0), event.getY(0))) {
                // 缩放
                canTransform = v.isInside(event.getX(1), event.getY(1))
                canMove = true
                gestureActive = true
            } else if (v.isInside(event.getX(1), event.getY(1))) {
                // 触摸点1在贴纸上
                canMove = false
                gestureActive = true
            } else {
                // 不在贴纸上
                canMove = true
                gestureActive = false
            }
            awaitingPointer = false
        }
        return gestureActive
    }

    override fun onDrag(sticker: Sticker, dx: Float, dy: Float): Boolean {
        val positionX = sticker.positionX
        val positionY = sticker.positionY
        val offsetX = clampDelta(
            dx, positionX,
            editorView.renderer.imageBounds.left, editorView.renderer.imageBounds.right
        )
        val offsetY = clampDelta(
            dy, positionY,
            editorView.renderer.imageBounds.top, editorView.renderer.imageBounds.bottom
        )
        // True is returned even when the clamping leaves no movement.
        if (offsetX == 0f && offsetY == 0f) {
            return true
        }
        sticker.translateBy(offsetX, offsetY)
        return true
    }

    override fun hasContent(): Boolean {
        return !stickerList.isEmpty()
    }

    override fun interceptScroll(dx: Float, dy: Float): Boolean {
        return false
    }

    override fun onDraw(canvas: Canvas, matrix: Matrix, image: ImageWrapper?) {
        image?.draw(canvas, matrix)
        if (!stickerList.isEmpty() && stickerList.isContentVisible()) {
            val bounds = editorView.renderer.imageBounds
            // Stickers are clipped to the image bounds. Controls are drawn after the clip is
            // restored so that handles stay visible at the edges.
            val save = canvas.save()
            canvas.clipRect(bounds)
            try {
                stickerList.drawStickers(canvas, paint)
            } finally {
                canvas.restoreToCount(save)
            }
            stickerList.drawControls(canvas, paint)
        }
    }

    override fun onTap(x: Float, y: Float) {
        if (stickerList.hitsSticker(x, y)) {
            stickerList.setCanvasScale(editorView.renderer.viewport.scale)
            stickerList.onTapAt(x, y)
            editorView.invalidate()
        }
    }

    fun canAddNow() = canAdd.invoke()

    override fun onCanvasScroll(event: MotionEvent, dx: Float, dy: Float) {
        // Canvas scrolling drags the stickers only while a sticker gesture is active, and the
        // selected sticker is then kept within the image bounds.
        if (styleActive) {
            //移动了画布
            stickerList.moveBy(dx, dy)
            stickerList.selected?.clampInto(editorView.renderer.imageBounds)
            stickerList.setCanvasScale(editorView.renderer.viewport.scale)
            editorView.invalidate()
        }

    }

    override fun onGestureCancel() {
        gestureActive = false
        awaitingPointer = true
        canMove = true
        controlSticker = null
        canTransform = true
        setStyleActive(false)
    }

    override fun onGestureEnd() {
        // up 事件
        stickerList.selected?.run {
            showSelected(true)
            showBorder(true)
            showControls(true)
            // At the end of a gesture a styled sticker is reloaded with the background blend
            // applied.
            if (styleActive && hasAnimation(this)) {
                loadDrawable(this, true, skipsDraw(), true)
            }
            editorView.invalidate()
        }


        // Runs only once for each batch of changes marked by the change interceptor.
        if (pendingChange) {
            paid = hasLoading()
            onPaidChanged(true)
            pendingChange = false
        }

    }

    fun hasAnimation(sticker: Sticker): Boolean {
        return sticker.actions.any { it is StyleAction && it.hasStyle() }
    }

    fun isPaid() = paid

    fun hasLoading() = try {
        stickerList.any { it.needsLoading() }
    } catch (_: Exception) {
        false
    }

    fun setStyleActive(active: Boolean) {
        if (active) {
            val sticker = stickerList.selected
            // Starting a gesture on a styled sticker reloads it without the blend before the flag
            // is set.
            if (sticker != null && hasAnimation(sticker)) {
                loadDrawable(sticker, false, sticker.skipsDraw(), false)
            }
        }
        styleActive = active
    }

    fun loadDrawable(
        stk: Sticker,
        appByTmime: Boolean,
        tasknotdraw: Boolean,
        forVip: Boolean,
        call: (Result<Drawable>) -> Unit = {}
    ): Boolean {
        val model = stk.source
        // The blend background is taken from the image captured at construction. A non-bitmap
        // image makes this return false without loading.
        val background: Bitmap? = (baseImage as? BitmapImage)?.bitmap
        if (model == null || background == null) {
            Logger.log("source == null || background == null", model, background)
            return false
        }
        // For StickersBean sources the big image is loaded.
        val source: Any? = if (model is StickersBean) model.big else model
        var builder: RequestBuilder<Drawable> = glide.load(source)
        stk.drawable?.let { it ->
            var _w = it.intrinsicWidth
            var _h = it.intrinsicHeight
            if (it is BitmapDrawable) {
                _w = it.bitmap.width
                _h = it.bitmap.height
            }
            // The reload is sized to the current drawable so that the sticker's layout does not
            // change.
            if (_w > 0 && _h > 0) {
                builder = builder.override(_w, _h)
            }
        }

        if (appByTmime) {
            val newTransform = Matrix().apply {
                // A non-invertible draw matrix returns false before anything is launched or
                // BusGate is marked busy.
                if (!editorView.drawMatrix.invert(this)) {
                    return false
                }
                preConcat(stk.matrix)
            }
            builder = builder.transform(
                BackgroundBlendTransformation(
                    drawer, 1, background.hashCode().toString(),
                    background,
                    newTransform, IntSize(stk.itemWidth, stk.itemHeight),
                    tasknotdraw,
                    { editorView.invalidate() },
                    lock
                )
            )
        }
        if (forVip) {
            // Each setIdle(false) here is matched by setIdle(true) in invokeOnCompletion, which
            // runs on success, failure and cancellation.
            BusGate.setIdle(false)
        }
        lifecycleOwner.lifecycleScope.launch {
            val result = runCatching {
                // The blocking get runs on the IO dispatcher. Its success or failure is passed to
                // call on the lifecycle scope.
                withContext(Dispatchers.IO) { builder.submit().get() }
            }
            // The drawable is replaced only when the load succeeded.
            result.onSuccess { stk.drawable = it }
            editorView.invalidate()
            call.invoke(result)
        }.invokeOnCompletion { ex ->
            ex?.let {
                ErrorReporter.report(it)
            }
            if (forVip) {
                BusGate.setIdle(true)
            }
        }


        return true
    }

    fun setOnMatrixChanged(matrixChanged: ((Matrix) -> Unit)?) {
        onMatrixChanged = matrixChanged
    }

    fun setCanAdd(ready: () -> Boolean) {
        canAdd = ready
    }

    val stickerCount: Int
        get() = stickerList.size

}

/*
 * Hosts a sticker layer over a zoomable image view. It loads stickers from URIs (through Coil) or
 * from sticker beans (through a search cache or Glide), places each one with getNewItemCenter, and
 * keeps all of them fixed to the image by posting every change of the view's draw matrix into each
 * sticker's matrix in onDelta. Touch input enters through onTouchConsumed, which routes a press on
 * a selected sticker's handle to that sticker and otherwise gives two-finger gestures to
 * TouchGestureDetector; the per-gesture flags are decided at the second pointer down and reset in
 * onGestureCancel. A styled sticker (one with a checked CheckableHandle) is re-rendered by
 * loadDrawable, which reloads its source with Glide and a MaskedBitmapTransformation that blends
 * it against the background captured at construction. renderStickers and measureSticker map
 * stickers back from view space into image space for export.
 */
package com.ralbenex.stickers

import coil3.SingletonImageLoader
import coil3.asDrawable
import coil3.request.SuccessResult
import coil3.request.ImageRequest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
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
import com.ralbenex.commont.liveeventbus.MessageBus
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

import unnamed.BaseSession
import unnamed.BitmapLayer
import unnamed.BlendPipeline
import unnamed.CachedStrategyRegistry
import unnamed.CheckableHandle
import unnamed.GestureListener
import unnamed.ControlledDrawable
import unnamed.MaskedBitmapTransformation
import unnamed.MirrorControl
import unnamed.ObservableMatrix
import unnamed.OrgDrawProxyView
import unnamed.PositionedItem
import unnamed.ScaleControl
import unnamed.StickerContainer
import unnamed.StrokeSegmentLayer
import unnamed.TouchGestureDetector
import unnamed.TransformableShape
import unnamed.getSearchCacheHandler
import unnamed.getStyleOf
import unnamed.loadBitmapWithManager
import unnamed.logDebug
import unnamed.CanvasPool
import unnamed.ErrorReporter
import unnamed.ImageWrapper
import unnamed.Logger
import unnamed.SizeUtils
import unnamed.ToastUtils
import coil3.request.allowHardware
import coil3.request.bitmapConfig

/**
 * onContentChanged receives whether any sticker remains after each add or handle action, and
 * onLimitReached is called instead of adding once 50 stickers exist. defaultOffset gives the
 * placement used when no spot next to an earlier sticker is derived; by default this is the view
 * centre, for example (540, 960) for a 1080×1920 view.
 */
class StickerEditor(
    val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    val view: OrgDrawProxyView,
    private val loadSize: Int,
    private var pendingSticker: StickersBean? = null,
    private val onContentChanged: (Boolean) -> Unit,
    private val onPaidChanged: (Boolean) -> Unit,
    private val onLimitReached: () -> Unit,
    private val defaultOffset: (OrgDrawProxyView) -> Offset = { Offset(it.width / 2.0f, it.height / 2.0f) },
) : BaseSession, GestureListener.GestureDefaults, ObservableMatrix.DeltaListener, StickerContainer.TouchMoveListener {

    // Captured once, so later changes to the view's current drawable do not affect the blend
    // background.
    private val baseImage: ImageWrapper? = view.getCurrentDrawable()
    // Installed as the view's draw matrix in init, with this editor as its delta listener, so
    // changes the view makes to it arrive in onDelta.
    private val matrixTracker = ObservableMatrix(view.getDrawMatrix())
    // Built on first access, which happens inside init.
    val stickerList: StickerWindowList by lazy { createStickerList() }
    private val touchGesture: TouchGestureDetector by lazy { createTouchGesture() }
    private var canvasScale = 1f
    // The scale limits passed to scaleClampedAt during a pinch. They are separate from the local
    // minScale in measureSticker.
    private var minScale = 0.04f
    private var maxScale = 5f
    // gestureActive decides whether TouchGestureDetector receives events. awaitingPointer lets
    // only the first ACTION_POINTER_DOWN of a gesture decide that. onGestureCancel resets both.
    private var gestureActive = false
    private var awaitingPointer = true
    // The sticker that was selected before the latest selection change, set in onChange.
    // onControlAction uses it to choose what to reselect after a delete.
    private var lastSelected: ControlledDrawable? = null
    private var paid = false
    private var onMatrixChanged: ((Matrix) -> Unit)? = null
    // The sticker whose handle took the ACTION_DOWN. While it is set, every event goes to that
    // sticker until onGestureCancel clears it.
    private var controlSticker: ControlledDrawable? = null
    // Set by each handle action and consumed in onGestureEnd, where the paid state is recomputed.
    private var pendingChange = false
    // True while a sticker gesture is under way. onScroll drags the selected sticker only while it
    // is true, and onGestureEnd redoes the blend when it is true.
    private var styleActive = false
    // Drawable loads started with forVip that have not finished yet.
    private var processingCount = 0

    init {
        // The tracker is installed before viewScale reads the draw matrix, so the starting scale
        // is read after installation.
        view.setDrawMatrix(matrixTracker)
        canvasScale = viewScale()
        // A handle click goes through this interceptor first: a clone past the sticker limit (or
        // while adding is off) is blocked, and a styled sticker's mirror is redone with the blend.
        stickerList.touchHandler.controlClickInterceptor = { control ->
            if (control is PositionedItem) {
                // 贴纸数量上限
                if (stickerCount >= 50) {
                    // For example, with 50 stickers a clone click calls onLimitReached and returns
                    // true, which blocks the handle.
                    onLimitReached.invoke()
                    true
                } else {
                    // While there is still room, the clone is blocked only when acceptAdd is
                    // false.
                    !acceptAdd
                }
            } else {
                // Every handle that is not a clone handle goes to onControlRevert, which blocks
                // only a mirror click on a styled sticker.
                onControlRevert(control)
            }
        }
        // Every handle action marks a change, which onGestureEnd consumes and clears, and is then
        // applied.
        stickerList.touchHandler.controlActionListener = { control ->
            pendingChange = true
            onControlAction(control)
            onContentChanged(hasStickers())
        }
        matrixTracker.setDeltaListener(this)
        // With no sticker selected, every point misses.
        touchGesture.withHitTester { x, y ->
            stickerList.selectedSticker?.containsPoint(x, y) ?: false
        }
        touchGesture.withListener(object : TouchGestureDetector.GestureListener {

            override fun onScale(event: MotionEvent, scaleFactor: Float, pivotX: Float, pivotY: Float) {
                // Scaling and rotating need both pointers to have started on the selected sticker
                // (canTransform), which is decided in onTouchConsumed.
                if (!canTransform || !canMove) return
                // The view is redrawn only when scaleClampedAt reports a change, for example when
                // the sticker is not already at the limit. setStyleActive(true) runs either way,
                // so a styled sticker is reloaded without its blend while it is pinched.
                stickerList.selectedSticker?.let { sticker ->
                    if (sticker.scaleClampedAt(scaleFactor, pivotX, pivotY, minScale, maxScale)) {
                        view.invalidate()
                    }
                    setStyleActive(true)
                }
            }

            override fun onMove(event: MotionEvent, dx: Float, dy: Float) {
                if (!canMove) return
                stickerList.selectedSticker
                    ?.let { sticker ->
                        val tranX = sticker.getCenterX()
                        val tranY = sticker.centerY
                        val imageBounds = view.renderer.displayRect()
                        // The new centre is clamped into the displayed image rect. For example,
                        // with the centre at x 100, left 50 and dx −80, newTranX is 50 and the
                        // sticker moves by −50 rather than −80.
                        val newTranX = (dx + tranX).coerceIn(imageBounds.left, imageBounds.right)
                        val newTranY = (dy + tranY).coerceIn(imageBounds.top, imageBounds.bottom)
                        val offsetX = newTranX - tranX
                        val offsetY = newTranY - tranY
                        sticker.translateBy(offsetX, offsetY)

                        view.invalidate()
                    }
                setStyleActive(true)
            }

            override fun onRotate(event: MotionEvent, degrees: Float, pivotX: Float, pivotY: Float) {
                if (!canTransform || !canMove) return
                // Rotation always turns about the sticker's own centre; the gesture pivot is
                // ignored.
                stickerList.selectedSticker?.let { sticker ->
                    sticker.rotateAtCenter(degrees)
                    view.invalidate()
                    setStyleActive(true)
                }
            }
        })
    }

    /** What a handle's action does once it has run. */
    private fun onControlAction(control: TransformableShape) {
        // Each branch reacts to one kind of handle; handle types not listed here do nothing
        // further.
        when (control) {
            is CheckableHandle -> {
                // The poisson toggle: the sticker is reloaded with or without the blend.
                loadDrawable(control.container, control.isChecked, control.container.skipsDraw(), control.isChecked)
            }

            is PositionedItem -> {
                val previous = control.target
                // Cloning a styled sticker turns the copy's effect off and reloads its source
                // without the style blend.
                if (hasAnimation(control.container) && previous != null) {
                    // Unchecking every CheckableHandle on the copy makes hasAnimation false for
                    // it, so later gestures do not reload the copy with the blend.
                    previous.enableEffect(false)
                    loadDrawable(previous, false, false, false) {
                        view.invalidate()
                    }
                }
            }

            is StrokeSegmentLayer -> {
                // This is the delete handle. The next selection is lastSelected unless that is the
                // deleted sticker or is no longer in the list; otherwise it is the last sticker in
                // the list. For example, if B was selected and then C, deleting C selects B again.
                if (lastSelected == control.container) {
                    lastSelected = null
                }
                val last = lastSelected
                var target: ControlledDrawable? = null
                if (last != null && !stickerList.contains(last)) {
                    lastSelected = null
                } else {
                    target = last
                }
                if (target == null) {
                    target = stickerList.lastOrNull()
                }
                if (target != null) {
                    stickerList.selectSticker(target)
                }
            }

            is ScaleControl -> setStyleActive(true)
        }
    }

    /** True when the click of control was handled here, so the handle does nothing itself. */
    private fun onControlRevert(control: TransformableShape): Boolean {
        if (control is MirrorControl) {
            val sticker = control.container
            // True is returned only when a styled drawable reload was started here: the blend is
            // redone for the other side and the sticker flips once it has loaded. Every other
            // click returns false.
            if (hasAnimation(sticker)) {
                // The blend is redone with tasknotdraw set to the side the sticker will have after
                // the flip, and loading is shown. The callback runs once the load attempt ends,
                // whether it succeeded or failed.
                loadDrawable(sticker, true, !sticker.skipsDraw(), true) {
                    sticker.mirrored = !sticker.mirrored
                    view.invalidate()
                }
                return true
            }
        }
        return false
    }

    // Whether each blend background has transparent pixels, by key (TransparentPixelCheck).
    val cache = HashMap<String, Boolean>()

    // Shared by every MaskedBitmapTransformation this editor creates.
    private val lock = Any()

    // Created on first use, with a bitmap pool bound to this editor.
    private val drawer: BlendPipeline by lazy { createDrawer() }
    // Used for hotlinked bean loads and for every loadDrawable reload.
    private val glide: RequestManager = Glide.with(AppContext.get())

    // All three start true. canMove is set false when only the second pointer is on the sticker,
    // and canTransform is set false when the second pointer misses it.
    private var acceptAdd = true
    private var canMove = true
    private var canTransform = true

    // Used in draw for both the sticker overlay and the sticker content.
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }

    // Stays false until setCanAdd replaces it; canAddNow reads it.
    private var canAdd: () -> Boolean = {
        false
    }

    // Coroutines started here belong to the lifecycle owner's scope and are cancelled when that
    // owner is destroyed.
    private fun launchInScope(
        launchContext: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        return lifecycleOwner.lifecycleScope.launch(launchContext, start, block)
    }

    private fun createDrawer(): BlendPipeline {
        return BlendPipeline().apply {
            setBitmapPool(GlideBitmapPool(this@StickerEditor))
        }
    }

    // minWidth and minHeight of 400 also set the shorter side of bean stickers in
    // loadStickerImage. scaleFactor starts at the view zoom and is refreshed before handle events.
    private fun createStickerList(): StickerWindowList {
        val itemList = StickerWindowList(context).apply {
            changeListener = OnWindowChange(this@StickerEditor)
            newItemCenter = { key -> getNewItemCenter(key) }
            minWidth = 400
            minHeight = 400
            editable = true
            scaleFactor = viewScale()
            setOnTouchMoveListener(this@StickerEditor)
        }
        return itemList
    }

    private fun createTouchGesture(): TouchGestureDetector {
        return TouchGestureDetector()
    }

    fun onInvalidate() {
        view.invalidate()
    }

    /** The view's zoom: the length of the draw matrix's mapped x axis. */
    private fun viewScale(): Float = getMatrixScale(view.getDrawMatrix(), FloatArray(9))

    suspend fun loadUriImage(
        uri: Uri,
        postIntop: suspend () -> Unit
    ) {
        // The same 50-sticker limit that the clone interceptor uses.
        if (stickerList.size >= 50) {
            onLimitReached.invoke()
            return
        }

        withContext(Dispatchers.Main) {
            try {
                val loader = SingletonImageLoader.get(view.context)
                // Hardware bitmaps are turned off and ARGB_8888 is requested, so the drawable can
                // be drawn onto the pooled software canvas used by renderStickers.
                val request = ImageRequest.Builder(view.context)
                    .data(uri)
                    .size(loadSize)
                    .allowHardware(false)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .build()
                val result = loader.execute(request)
                if (result !is SuccessResult) {
                    // A load that does not succeed is thrown so it reaches the same toast path as
                    // other failures.
                    throw RuntimeException()
                }
                val drawable = result.image.asDrawable(context.resources)

                var dwidth = drawable.intrinsicWidth.toFloat()
                var dheight = drawable.intrinsicHeight.toFloat()
                // A sticker larger than half the view on either axis is scaled down to fit half
                // the view. For example, in a 1000×2000 view an 800×600 image gives scale
                // min(1000/1600, 2000/1200) = 0.625, so the sticker is 500×375.
                if (dwidth > view.width / 2 || dheight > view.height / 2) {
                    val scale = min(view.width / (dwidth * 2f), view.height / (2f * dheight))
                    dwidth *= scale
                    dheight *= scale
                }
                stickerList.bounds = view.renderer.displayRect()
                // With a null key, getNewItemCenter always returns defaultOffset, so URI stickers
                // never stack next to an earlier one.
                val center = getNewItemCenter(null)
                val offsetX: Float = center.x
                val offsetY: Float = center.y
                val item = stickerList.addSticker(
                    offsetX,
                    offsetY,
                    dwidth.toInt(),
                    dheight.toInt(),
                    drawable
                )
                // With a Uri as userData, loadDrawable later loads the Uri itself as the source.
                item.userData = uri
                item.label = uri.toString()
                view.invalidate()
                onContentChanged(hasStickers())
                postIntop()
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine stops instead of showing a toast. Any
                // other failure shows a no-network or timeout message, chosen by current
                // connectivity.
                if (e is CancellationException) throw e
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.show(AppContext.get(), com.ralbenex.commont.R.string.not_network, Toast.LENGTH_SHORT)
                } else {
                    ToastUtils.show(AppContext.get(), com.ralbenex.commont.R.string.network_timeout, Toast.LENGTH_SHORT)
                }
                view.invalidate()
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
            try {
                // The search style carries the hotlinking flag in its sign bit.
                val hotLink = getStyleOf(stickerBean)?.isEnabled() == false
                // Non-hotlinked beans come from the search cache handler. Hotlinked ones go
                // through Glide with AT_MOST downsampling, so the bitmap is no larger than
                // loadSize.
                val bitmap: Bitmap = if (!hotLink) {
                    val logger = Logger
                    val savedCount = logger.config.methodCount
                    val savedOffset = logger.config.methodOffset
                    // Logging happens only while the logger is enabled. The method count and
                    // offset are read before the log call and written back afterwards only if
                    // nothing else changed them in the meantime.
                    if (logger.config.isEnabled) {
                        // 记录日志期间临时使用当前的日志设置
                        val (currentCount, currentOffset) = synchronized(logger.config) {
                            logger.config.methodCount to logger.config.methodOffset
                        }
                        logger.config.methodCount = savedCount
                        logger.config.methodOffset = savedOffset
                        try {
                            val style = getStyleOf(stickerBean)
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
                    logDebug("加载非热链接图片")
                    getSearchCacheHandler(context)
                        .loadBitmap(stickerBean) ?: throw RuntimeException("bitmap == null")
                } else {
                    logDebug("加载热链接图片")
                    loadBitmapWithManager(stickerBean, glide) { builder ->
                        builder.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .override(loadSize)
                            .set(DownsampleStrategy.OPTION, DownsampleStrategy.AT_MOST)
                    } ?: throw RuntimeException("bitmap == null")
                }

                val drawable = BitmapDrawable(context.resources, bitmap)
                Logger.log(bitmap, drawable.intrinsicWidth, drawable.intrinsicHeight, bitmap.density)
                // Only a paid bean sets paid here; onGestureEnd recomputes it after handle
                // actions.
                if (stickerBean.pay > 0) {
                    paid = true
                    onPaidChanged(true)
                }
                // Adding a bean whose small value matches the last sticker's label places the new
                // sticker one eighth of that sticker's size down and to the right.
                val center = getNewItemCenter(stickerBean.small)
                val offsetX: Float = center.x
                val offsetY: Float = center.y

                stickerList.bounds = view.renderer.displayRect()
                val bmWidth = bitmap.width
                val bmHeight = bitmap.height
                val wdithHeightRatio = bmWidth.toFloat() / bmHeight
                //图片布局宽高
                val layoutWidth: Int
                val layoutHeight: Int

                // The shorter side is set to min(minWidth, minHeight), which is 400, and the
                // aspect ratio is kept. For example, a 300×600 bitmap has ratio 0.5 and becomes
                // 400×800; a 900×300 bitmap becomes 1200×400; a square one takes the else branch
                // and becomes 400×400.
                if (bmWidth < bmHeight) {
                    layoutWidth = min(stickerList.minWidth, stickerList.minHeight)
                    layoutHeight = (layoutWidth / wdithHeightRatio).roundToInt()

                } else {
                    layoutHeight = min(stickerList.minWidth, stickerList.minHeight)
                    layoutWidth = (layoutHeight * wdithHeightRatio).roundToInt()
                }
                val item = stickerList.addSticker(
                    offsetX,
                    offsetY,
                    layoutWidth,
                    layoutHeight,
                    drawable
                )
                // Unlike URI stickers, a bean sticker starts shown as selected, with its border
                // and handles.
                item.showSelected(true)
                item.showBorder(true)
                item.showControls(true)
                item.label = stickerBean.small
                // The bean is the sticker's source; a paid bean marks the sticker as locked.
                item.userData = stickerBean


                view.invalidate()
                onContentChanged(hasStickers())
                postIntop()
            } catch (e: Exception) {
                // Failures are logged before the cancellation check, so cancellations are logged
                // as well.
                Logger.log(stickerBean, e)
                if (e is CancellationException) throw e
                // A bean whose cacheState is 1 gets the sticker load error instead of a network
                // message.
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
                view.invalidate()
            } finally {
                // Runs on success, failure and cancellation.
                stickerBean.formUser = false
            }
        }
        // Reached only when nothing escaped withContext, so a cancelled load skips this redraw.
        view.invalidate()
    }


    /**
     * 贴纸需要的绘制区域
     */
    fun measureSticker(
        current: ImageWrapper,
        outSize: Int,
        defMinScale: Float = 1f
    ): Size {
        // Works on a snapshot of the list.
        val mStickers = ArrayList(stickerList)
        if (mStickers.isEmpty()) {
            IntSize.Zero
        }
        // Each sticker matrix is followed by the inverse draw matrix, which gives the sticker's
        // scale in image space; the smallest of these is kept. With no stickers the loop never
        // runs, minScale stays at Float.MAX_VALUE and the current size is used.
        val deltaTransform = Matrix()
        val reversMatrix = Matrix()
        view.getDrawMatrix().invert(reversMatrix)
        val mapPoints = FloatArray(9)
        var minScale = Float.MAX_VALUE
        for (mSticker in mStickers) {
            deltaTransform.set(mSticker.matrix)
            deltaTransform.postConcat(reversMatrix)
            minScale = minScale.coerceAtMost(getMatrixScale(deltaTransform, mapPoints))
        }
        val roundSize: IntSize
        if (minScale >= defMinScale) {
            roundSize = IntSize(current.width, current.height)
        } else {
            // The image is enlarged until the smallest sticker reaches defMinScale. For example,
            // with minScale 0.5 and defMinScale 1, scale is 2, so 1000×800 becomes 2000×1600
            // before limitSize caps it by outSize.
            val scale = defMinScale / minScale
            roundSize = IntSize(
                (current.width * scale).roundToInt(),
                (current.height * scale).roundToInt(),
            )
        }
        return SizeUtils.limitSize(roundSize.width, roundSize.height, outSize)
    }

    // This is the length of the mapped x unit vector, so rotation does not change it. For example,
    // a scale of 2 rotated by 90° has MSCALE_X 0 and MSKEW_Y 2, which gives sqrt(0 + 4) = 2.
    private fun getMatrixScale(matrix: Matrix, mapPoints: FloatArray): Float {
        matrix.getValues(mapPoints)
        return sqrt(mapPoints[Matrix.MSCALE_X].pow(2) + mapPoints[Matrix.MSKEW_Y].pow(2))
    }

    // Shortens delta so position stays within [min, max]. For example, with max 100, position 90
    // and delta 20 it returns 10; at position 100 it returns 0. Negative deltas are handled the
    // same way against min, and a delta that stays inside is returned unchanged.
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
        activity: () -> ComponentActivity?,
        result: (StickerEditor, Boolean) -> Unit
    ): Boolean {
        var needsPay = false
        // Every sticker is checked; a single unlockable bean is enough to require payment.
        for (sticker in stickerList) {
            val bean = sticker.userData as? StickersBean
            if (bean != null && CachedStrategyRegistry.isSearchResultUnlockable(bean)) {
                needsPay = true
            }
        }
        if (needsPay) {
            // When payment is needed, the unlock is confirmed on the main thread and true is
            // returned at once; the result is posted only when it is confirmed. Otherwise the
            // result is delivered synchronously with false.
            launchInScope(Dispatchers.Main) {
                // The activity supplier is called only when the confirmation runs. If the unlock
                // is refused, result is never called.
                if (CachedStrategyRegistry.unlockSearchResultConfirm(activity.invoke())) {
                    result(this@StickerEditor, true)
                }
            }
            return true
        }
        result(this@StickerEditor, false)
        return false
    }

    // Returns the pending bean once; a second call returns null.
    fun takePendingSticker() = pendingSticker.also {
        pendingSticker = null
    }

    fun getCanvasMatrix() = view.getDrawMatrix()


    fun getOnMatrixChanged() = onMatrixChanged


    /**
     * 获取默认位置
     */
    fun getNewItemCenter(key: String?): Offset {
        // Only the last sticker in the list is compared with key.
        val stk: ControlledDrawable? = stickerList.run {
            lastOrNull()
        }
        val offset = if (stk == null || key == null || stk.label != key) {
            defaultOffset(view)
        } else {
            // For example, if the last sticker has centre (500, 500) and size 400×400, the new
            // centre is (550, 550). If that falls past the right or bottom edge of the displayed
            // image, defaultOffset is used instead.
            var x = stk.getCenterX() + stk.width / 8f
            var y = stk.centerY + stk.height / 8f
            val right = view.renderer.displayRect().right
            val bottom = view.renderer.displayRect().bottom
            if (x > right || y > bottom) {
                defaultOffset(view)
            } else {
                x = x.coerceIn(0f, right)
                y = y.coerceIn(0f, bottom)
                Offset(x, y)
            }
        }
        return offset
    }

    override fun onDelta(
        inverse: Matrix,
        forward: Matrix,
        delta: Matrix
    ) {
        val deltaMatrix = delta
        try {
            // The view's change is post-concatenated onto each sticker, so every sticker moves
            // with the image. If a sticker throws, the error is reported, the remaining stickers
            // are skipped, and onMatrixChanged still receives the delta.
            for (sticker in stickerList) {
                sticker.run {
                    matrix.postConcat(deltaMatrix)
                    markDirty()
                }
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
        onMatrixChanged?.invoke(deltaMatrix)
    }

    fun renderStickers(bg: ImageWrapper): ImageWrapper? {
        // Returns null when there is nothing to draw or when the background bitmap has been
        // recycled.
        if (stickerList.isEmpty()) {
            return null
        }
        if (bg.isRecycled()) {
            return null
        }

        val canvas = CanvasPool.obtainCanvas()
        val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        val result = CanvasPool.createLayer(canvas, bg, bgPaint)
        // The transform maps view space back to the drawable, then scales it to the output layer.
        // For example, a 1000×1000 drawable rendered into a 2000×2000 layer gets postScale(2, 2).
        val transform = Matrix().apply {
            view.getDrawMatrix().invert(this)
            val drawable1 = view.getCurrentDrawable()
            if (drawable1 != null) {
                postScale(
                    result.width.toFloat() / drawable1.width,
                    result.height.toFloat() / drawable1.height
                )
            }
        }

        canvas.concat(transform)

        // Stickers are drawn with the same paint used for the background layer.
        stickerList.forEach { drawElement ->
            drawElement.draw(canvas, bgPaint)
        }
        return result
    }

    override fun drawWithMatrix(canvas: Canvas, matrix: Matrix, drawable: ImageWrapper?): Boolean {
        return super.drawWithMatrix(canvas, matrix, drawable)
    }

    override fun getStrokeWidth(): Float {
        return super.getStrokeWidth()
    }

    // The callbacks below defer to the default behaviour, except onMove and onGestureStart, which
    // do nothing.
    override fun onShowPress(e: MotionEvent) {
        super.onShowPress(e)
    }

    // TouchListener and GestureDefaults both name a one-finger move; the sticker editor takes
    // neither.
    override fun onMove(e: MotionEvent, offsetX: Float, offsetY: Float) {
    }

    override fun onGestureStart() {
    }

    override fun onLongPress(e: MotionEvent) {
        super<BaseSession>.onLongPress(e)
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        return super.onDoubleTap(e)
    }

    override fun onTouchUp(event: MotionEvent) {
        super<BaseSession>.onTouchUp(event)
    }

    // Selection decorations are hidden while a finger is down; onGestureEnd shows them again.
    override fun onTouchDown(e: MotionEvent) {
        super<BaseSession>.onTouchDown(e)
        stickerList.selectedSticker?.run {
            showSelected(false)
            showBorder(false)
            showControls(false)
        }
    }

    override fun onSelectAt(e: MotionEvent, x: Float, y: Float) {
        // The delete hit is tested before selectAt runs, against the handles of the sticker that
        // was selected before the tap.
        val hitDelete = stickerList.selectedSticker
            ?.handles?.any { it is StrokeSegmentLayer && it.containsPoint(x, y) } ?: false
        // The result of selectAt starts or ends the sticker gesture state, including the unblended
        // reload of a styled sticker.
        setStyleActive(stickerList.selectAt(x, y))
        if (hitDelete) {
            stickerList.selectedSticker?.run {
                showSelected(false)
                showBorder(false)
                showControls(false)
                stickerList.remove(this)
            }
            view.invalidate()
        }
    }

    override fun onDetach() {
        // A plain copy is installed, so later changes to the view's matrix no longer reach
        // onDelta.
        view.setDrawMatrix(ObservableMatrix(matrixTracker))
    }

    // previous is stored even when it equals current. Decorations are swapped only when the
    // selection actually changes.
    fun onChange(previous: ControlledDrawable?, current: ControlledDrawable?) {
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
            view.invalidate()
        }
    }

    override fun onTouchConsumed(event: MotionEvent): Boolean {
        // With no selected sticker, the base class decides.
        val v = stickerList.selectedSticker ?: return super.onTouchConsumed(event)
        // An ACTION_DOWN that lands on a handle pins the sticker. After that, every event goes to
        // it with a fresh scaleFactor and is consumed.
        if (event.actionMasked == MotionEvent.ACTION_DOWN && v.handleDownEvent(event)) {
            controlSticker = v
        }
        controlSticker?.let {
            stickerList.scaleFactor = viewScale()
            it.onTouchEvent(event)
            view.invalidate()
            return true
        }

        // The first ACTION_POINTER_DOWN decides the gesture. If both pointers are on the sticker,
        // it may move, scale and rotate. If only pointer 0 is on it, it may move but not
        // transform. If only pointer 1 is on it, canMove is false, so nothing moves. If neither is
        // on it, the gesture stays inactive.
        if (gestureActive) {
            touchGesture.handleTouch(event)
        } else if (awaitingPointer && event.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            //多指
            if (v.containsPoint(event.getX(0), event.getY(0))) {
                // 缩放
                canTransform = v.containsPoint(event.getX(1), event.getY(1))
                canMove = true
                gestureActive = true
            } else if (v.containsPoint(event.getX(1), event.getY(1))) {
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
        // When false, events are left to the base handling, such as canvas panning.
        return gestureActive
    }

    override fun onTouchMove(sticker: ControlledDrawable, dx: Float, dy: Float): Boolean {
        val positionX = sticker.getCenterX()
        val positionY = sticker.centerY
        val imageBounds = view.renderer.displayRect()
        // Each axis is clamped on its own, so the centre cannot leave the displayed image rect.
        // The move is always reported as handled, even when it is clamped to zero.
        val offsetX = clampDelta(
            dx, positionX,
            imageBounds.left, imageBounds.right
        )
        val offsetY = clampDelta(
            dy, positionY,
            imageBounds.top, imageBounds.bottom
        )
        if (offsetX == 0f && offsetY == 0f) {
            return true
        }
        sticker.translateBy(offsetX, offsetY)
        return true
    }

    fun hasStickers(): Boolean {
        return !stickerList.isEmpty()
    }

    fun interceptScroll(dx: Float, dy: Float): Boolean {
        return false
    }

    // The image is drawn first, then the overlay clipped to the displayed image, then the content
    // without the clip. restoreToCount in finally keeps the canvas save stack balanced even if the
    // overlay throws.
    override fun draw(canvas: Canvas, matrix: Matrix, wrapper: ImageWrapper?): Boolean {
        wrapper?.draw(canvas, matrix)
        if (!stickerList.isEmpty() && stickerList.drawingEnabled) {
            val bounds = view.renderer.displayRect()
            val save = canvas.save()
            canvas.clipRect(bounds)
            try {
                stickerList.drawOverlay(canvas, paint)
            } finally {
                canvas.restoreToCount(save)
            }
            stickerList.drawContent(canvas, paint)
        }
        return wrapper != null
    }

    override fun onPress(x: Float, y: Float) {
        // A tap on a sticker's handle clicks it.
        if (stickerList.hitsAnySticker(x, y)) {
            // The zoom is refreshed so the handles react at the current view scale.
            stickerList.scaleFactor = viewScale()
            view.invalidate()
        }
    }

    fun canAddNow() = canAdd.invoke()

    override fun onScroll(e: MotionEvent, offsetX: Float, offsetY: Float) {
        // Canvas scrolling drags the selected sticker only while a sticker gesture is active, and
        // it is then kept within the image bounds.
        if (styleActive) {
            //移动了画布
            stickerList.selectedSticker?.let { sticker ->
                sticker.translateBy(offsetX, offsetY)
                // After a drag, the centre is pulled back inside the displayed image.
                sticker.clampInto(view.renderer.displayRect())
            }
            stickerList.scaleFactor = viewScale()
            view.invalidate()
        }

    }

    // Returns every per-gesture flag to its starting value, ready for the next gesture.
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
        stickerList.selectedSticker?.run {
            showSelected(true)
            showBorder(true)
            showControls(true)
            // A styled sticker that was moved during the gesture has its blend redone, with
            // loading shown.
            if (styleActive && hasAnimation(this)) {
                loadDrawable(this, true, skipsDraw(), true)
            }
            view.invalidate()
        }


        // After any handle action, paid is recomputed from the stickers that still hold paid
        // beans.
        if (pendingChange) {
            paid = hasLockedItem()
            onPaidChanged(true)
            pendingChange = false
        }

    }

    // A sticker counts as styled while any of its CheckableHandles is checked.
    fun hasAnimation(sticker: ControlledDrawable): Boolean {
        return sticker.handles.any { it is CheckableHandle && it.isChecked }
    }

    fun isPaid() = paid

    /** True while a drawable load that shows the loading state is running. */
    fun isProcessing() = processingCount > 0

    // Any exception while scanning the list gives false.
    fun hasLockedItem() = try {
        stickerList.any { it.needsLoading() }
    } catch (_: Exception) {
        false
    }

    // Starting a gesture reloads a styled selected sticker without the blend, so it shows plainly
    // while being moved. Because onMove calls this on every move, each move starts another reload.
    fun setStyleActive(active: Boolean) {
        if (active) {
            val sticker = stickerList.selectedSticker
            if (sticker != null && hasAnimation(sticker)) {
                loadDrawable(sticker, false, sticker.skipsDraw(), false)
            }
        }
        styleActive = active
    }

    fun loadDrawable(
        stk: ControlledDrawable,
        appByTmime: Boolean,
        tasknotdraw: Boolean,
        forVip: Boolean,
        call: (Result<Drawable>) -> Unit = {}
    ): Boolean {
        // Returns false without loading when the sticker has no source, when the captured base
        // image is not a BitmapLayer with a bitmap, or, with the blend on, when the draw matrix
        // cannot be inverted. Otherwise it returns true once the load is launched.
        val model = stk.userData
        val background: Bitmap? = (baseImage as? BitmapLayer)?.getBitmap()
        if (model == null || background == null) {
            Logger.log("source == null || background == null", model, background)
            return false
        }
        // A bean reloads from its big image; any other source, such as a Uri, is loaded as it is.
        val source: Any? = if (model is StickersBean) model.big else model
        var builder: RequestBuilder<Drawable> = glide.load(source)
        stk.drawable?.let { it ->
            var _w = it.intrinsicWidth
            var _h = it.intrinsicHeight
            if (it is BitmapDrawable) {
                _w = it.bitmap.width
                _h = it.bitmap.height
            }
            // The reload is requested at the current drawable's pixel size, so the sticker's
            // content resolution stays the same.
            if (_w > 0 && _h > 0) {
                builder = builder.override(_w, _h)
            }
        }

        if (appByTmime) {
            // This maps the sticker from view space into background-image space. The return inside
            // apply leaves loadDrawable itself with false.
            val newTransform = Matrix().apply {
                if (!view.getDrawMatrix().invert(this)) {
                    return false
                }
                preConcat(stk.matrix)
            }
            builder = builder.transform(
                MaskedBitmapTransformation(
                    drawer, 1, background.hashCode().toString(),
                    background,
                    // The sticker's size, width in the high and height in the low 32 bits.
                    newTransform, (stk.width.toLong() shl 32) or (stk.height.toLong() and 0xFFFFFFFFL),
                    tasknotdraw,
                    TransparentPixelCheck(this),
                    lock
                )
            )
        }
        if (forVip) {
            // Each loading shown here is hidden in invokeOnCompletion, which runs on success,
            // failure and cancellation.
            processingCount++
            MessageBus.INSTANCE.showLoad(null, false)
        }
        // The request blocks on the IO dispatcher. The result is applied, the view redrawn and
        // call invoked back on the lifecycle scope, whether the load succeeded or failed.
        lifecycleOwner.lifecycleScope.launch {
            val result = runCatching {
                withContext(Dispatchers.IO) { builder.submit().get() }
            }
            result.onSuccess { stk.drawable = it }
            view.invalidate()
            call.invoke(result)
        }.invokeOnCompletion { ex ->
            ex?.let {
                ErrorReporter.report(it)
            }
            if (forVip) {
                processingCount--
                MessageBus.INSTANCE.hideLoad()
            }
        }


        return true
    }

    // The callback receives each delta after all stickers have been updated.
    fun setOnMatrixChanged(matrixChanged: ((Matrix) -> Unit)?) {
        onMatrixChanged = matrixChanged
    }

    fun setCanAdd(ready: () -> Boolean) {
        canAdd = ready
    }

    // The same count that both sticker limits check.
    val stickerCount: Int
        get() = stickerList.size

    private fun ControlledDrawable.showSelected(show: Boolean) {
        selected = show
    }

    private fun ControlledDrawable.showBorder(show: Boolean) {
        outlineShown = show
    }

    private fun ControlledDrawable.showControls(show: Boolean) {
        handlesVisible = show
    }

    /** The poisson blend is drawn reversed for a mirrored sticker. */
    private fun ControlledDrawable.skipsDraw() = mirrored

    // Sets every CheckableHandle on the sticker to the same state.
    private fun ControlledDrawable.enableEffect(enable: Boolean) {
        handles.forEach { if (it is CheckableHandle) it.setChecked(enable) }
    }

    /** A sticker made from a paid bean is locked until it is unlocked. */
    private fun ControlledDrawable.needsLoading() = ((userData as? StickersBean)?.pay ?: 0) > 0

    /** Moves the sticker's centre back inside bounds. */
    private fun ControlledDrawable.clampInto(bounds: RectF) {
        val x = getCenterX()
        val y = centerY
        // For example, with a centre of (−20, 300) and bounds from 0 to 500, the sticker moves by
        // (20, 0).
        translateBy(x.coerceIn(bounds.left, bounds.right) - x, y.coerceIn(bounds.top, bounds.bottom) - y)
    }

}

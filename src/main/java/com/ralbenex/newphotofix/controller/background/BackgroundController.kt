/*
 * Runs a background-editing step over the displayed picture. setupState builds three
 * collaborators: a ScaleGestureState that holds the picture transform, an ImageDrawableController
 * that paints the chosen background, and a TransformGestureDetector that feeds the transform. It
 * also registers with the BackgroundState, and the DisposableEffectResult it returns undoes that
 * registration. Touches pass through handleGesture to the detector, while drawOverlay paints the
 * mask, then the background, then the transformed picture. Colour callbacks are forwarded to
 * editState.updateColor. onUnlocked combines the transform with a rect-to-rect mapping, renders
 * the result into a new bitmap, replaces the picture and drops the editor and transform, so
 * setupState must run before it does anything.
 */
package com.ralbenex.newphotofix.controller.background

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.Stable
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toAndroidRectF
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toAndroidRect
import androidx.core.graphics.toRectF
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.database.bean.BackgroundBean
import com.ralbenex.newphotofix.ImageFixDelegate
import com.ralbenex.newphotofix.events.FixMainEvent
import com.ralbenex.newphotofix.events.ViewDisplayEvent
import com.ralbenex.newphotofix.ui.PhotoFixView
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import unnamed.ActionListener
import unnamed.AnimationState2
import unnamed.BackgroundContent
import unnamed.BackgroundSearchDataFactory
import unnamed.BitmapGenerator
import unnamed.CachedStrategyRegistry
import unnamed.ColorPickerCallback
import unnamed.ColorListener2
import unnamed.BackgroundState
import unnamed.CropRatio
import unnamed.FreeCropItem
import unnamed.GestureListener
import unnamed.ImageDrawableController
import unnamed.LogUtils2
import unnamed.PaletteController
import unnamed.ParameterAction
import unnamed.ScaleGestureState
import unnamed.SourceBackedItem
import unnamed.EditItem
import unnamed.StatefulFragment
import unnamed.TimedControl
import unnamed.TransformGestureDetector

class BackgroundController(
    private val lifecycleOwner: LifecycleOwner
) : StatefulFragment(), PhotoFixView.Listener, BackgroundState.BackgroundStateListener, ColorListener2,
    GestureListener.GestureDefaults, ActionListener, TimedControl, PaletteController {

    /**
     * Created on demand by getWorkScope and replaced whenever its coroutine scope is no longer
     * active.
     */
    private var workScope: BackgroundSearchDataFactory? = null

    private var editState: BackgroundState? = null

    private var gestureDetector: TransformGestureDetector? = null
    private var backgroundEditor: ImageDrawableController? = null
    private var transformer: ScaleGestureState? = null

    private var maskPaint: Paint? = null

    // 是否交互状态
    private var touching = false

    /**
     * True only after onUnlocked produced a bitmap whose size differs from the shown one;
     * tryUnlock clears it, and it backs isItemApplied and allowsZoom.
     */
    private var changed: Boolean = false

    private var callback: ColorPickerCallback? = null

    /**
     * Lazy, so the SourceBackedItem is built on the first getStateHolder call and then reused.
     */
    private val lazyHelper = lazy {
        SourceBackedItem(this@BackgroundController)
    }

    override fun getStateHolder(): EditItem {
        return lazyHelper.value
    }

    override fun setBackgroundColor(color: Int) {
        // Color(Int) reads an ARGB int, and value is Compose's packed ULong, passed on as a Long
        // with the same bits.
        editState?.updateColor(Color(color).value.toLong())
    }

    override suspend fun applyColor(color: Color): Boolean {
        val editor = backgroundEditor ?: return false
        editor.applyColor(color)
        return true
    }

    override fun onSearchOpened() {
        LiveEventBus.get(ViewDisplayEvent::class.java).post(ViewDisplayEvent(3333))
    }

    override fun getSavedKey(): String {
        return "背景"
    }

    fun getWorkScope(): BackgroundSearchDataFactory {
        // Returns the cached factory while its scope is active; otherwise builds one bound to the
        // lifecycle scope and caches it.
        return workScope?.takeIf { it.getScope().isActive } ?: BackgroundSearchDataFactory(
            AppUtils.getApplication(),
            lifecycleOwner.lifecycleScope
        ).also {
            workScope = it
        }
    }

    /**
     * 返回以180dp计算的大小
     */
    override fun scaleDimension(density: Density, dimension: Int): Int {
        // The dimension argument is ignored; the result is always 180dp in pixels, e.g. 540 at
        // density 3.
        return with(density) {
            180.dp.roundToPx()
        }
    }

    private var lastColor: Int = 0

    /**
     * 切换裁剪时 刷新当前图片域
     */
    override fun onTabSelected(tab: CropRatio) {
        // applied is null when there is no editor; free cropping clears the target size with
        // IntSize.Zero.
        val applied = if (tab is FreeCropItem) {
// 更新大小
            backgroundEditor?.updateTargetSize(IntSize.Zero)
        } else {
            backgroundEditor?.updateTargetSize(
                IntSize(tab.getWidthDp().toInt(), tab.getHeightDp().toInt())
            )
        }
        // Only an explicit false refits the transform bounds; true and null skip it.
        if (applied == false) {
            transformer?.updateBounds(lifecycleOwner.lifecycleScope)
        }
    }

    fun updateImageRect(): Rect {
        // toAndroidRect truncates each edge to an int, so a left of 10.7 becomes 10 before the
        // comparison.
        val imageRect = getImageFixContent().getDisplayRect().let { it.toAndroidRect().toRectF() }
        // The cache starts at Rect.Zero, so the first non-empty rect always reaches the editor;
        // later calls push only when an edge moved.
        if (imageRect.left != _imageRect.left || imageRect.top != _imageRect.top || imageRect.right != _imageRect.right || imageRect.bottom != _imageRect.bottom) {
            _imageRect = Rect(imageRect.left, imageRect.top, imageRect.right, imageRect.bottom)
            backgroundEditor?.updateBounds(_imageRect)
        }
        return _imageRect
    }

    private var _imageRect: Rect = Rect.Zero

    /**
     * 返回是否宽屏
     */
    @Stable
    fun isWide(): Boolean {
        val current = getImageFixContent().displayContent
        // A square picture counts as wide.
        return current.width >= current.height
    }

    override fun reset() {
    }

    override fun seekTo(position: Long) {
    }

    override fun onHide() {
    }

    fun setTouching(value: Boolean) {
        touching = value
        val state = editState
        if (touching) {
            state?.startInteraction()
        } else {
            state?.endInteraction()
        }
    }

    override fun onStart() {
    }

    fun setupState(state: BackgroundState): DisposableEffectResult {
        LogUtils2.error("BackgroundController setupState")
        val size =
            IntSize(getImageFixContent().displayContent.width, getImageFixContent().displayContent.height)
        // Seeded with the display size and rect, then synced to the picture's current transform
        // matrix.
        transformer = ScaleGestureState(
            size, updateImageRect()
        ) { invalidate() }.also {
            it.updateFromMatrix(getImageFixContent().getTransform())
        }

        editState = state
        // The second updateImageRect call returns the rect cached by the first one. Bounds
        // reported by the editor are forwarded to the transform.
        backgroundEditor = ImageDrawableController(size, updateImageRect(), onBoundsChanged = {
            // 更新边界
            transformer?.updateBounds(lifecycleOwner.lifecycleScope, it)
        }) { // 重绘
            invalidate()
        }.also { it.startCollecting(lifecycleOwner.lifecycleScope) }

        // Without a context no detector exists, and multi-finger touches are still consumed but
        // ignored.
        gestureDetector = getContext()?.let {
            TransformGestureDetector(it).setFullTransformEnabled(false)
        }?.also {
            transformer?.let { ts -> it.setListener(ts) }
        }

        state.setListener(this)

        // gestureDetector and maskPaint survive dispose; only the listener, editor, state and
        // transform are released.
        return object : DisposableEffectResult {
            override fun dispose() {
                LogUtils2.error("BackgroundController dispose")
                state.setListener(null)
                backgroundEditor?.cancelCollect()
                backgroundEditor = null
                editState = null
                transformer = null
            }
        }
    }

    override fun dispatchTouch(event: MotionEvent): Boolean {
        // Selects the PhotoFixView.Listener implementation among the inherited ones.
        return super<PhotoFixView.Listener>.dispatchTouch(event)
    }

    override fun onSizeChanged(width: Int, height: Int) {
        super<PhotoFixView.Listener>.onSizeChanged(width, height)
    }

    override fun handleGesture(event: MotionEvent): Boolean {
        // Every new gesture starts outside interaction, so single-finger moves never reach the
        // detector. Once a second pointer appears, the detector is reset and fed every later event
        // until up or cancel.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            setTouching(false)
        }

        // 多指或已在交互中时 交给手势处理器
        if (touching || event.pointerCount > 1) {
            if (!touching) {
                setTouching(true)
                gestureDetector?.reset()
            }
            gestureDetector?.onTouchEvent(event)
        }

        // Ending the gesture resets the detector and snaps the transform back inside its bounds.
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            setTouching(false)
            gestureDetector?.reset()
            transformer?.snapToBounds(lifecycleOwner.lifecycleScope)
        }
        // Every event is reported as consumed, whether or not the detector saw it.
        return true
    }

    override fun onBackgroundClosed() {
        // Closing reports Color.Unspecified's packed value to the palette callback.
        callback?.onColorPicked(Color.Unspecified.value.toLong(), this)
    }

    override fun onDisplayHide() {
        super.onDisplayHide()
        maskPaint = null
    }

    override fun drawOverlay(canvas: Canvas) {
// 裁剪矩阵变了 则要更新图片大小显示
        updateImageRect()
        // The mask fills the whole canvas first. If the transform is gone, the plain content is
        // drawn instead.
        maskPaint?.let { canvas.drawPaint(it) }
        backgroundEditor?.draw(canvas)
        transformer?.draw(canvas, getImageFixContent().displayContent)
            ?: getImageFixContent().drawContent(canvas)
    }

    /**
     * changed is cleared before any early return.
     */
    override fun tryUnlock(): Boolean {
        changed = false
        if (isPaused()) {
            return false
        }
        val state = editState ?: return false
        // For background content whose search result can be unlocked, confirmation runs
        // asynchronously and false is returned at once. If confirmed, super.tryUnlock runs later
        // and its result is discarded.
        if (state.getContent() is BackgroundContent) {
// 检查图片 检查成功 回退 失败 提示
            val bgStrategy = CachedStrategyRegistry.resolveDefaultStrategy()
            if (bgStrategy.isSearchResultUnlockable()) {
                lifecycleOwner.lifecycleScope.launch {
                    if (bgStrategy.unlockSearchResultConfirm(null)) {
                        super.tryUnlock()
                    }
                }
                return false
            }
            return super.tryUnlock()
        }
        return super.tryUnlock()
    }

    override fun isFullscreen(): Boolean {
        return false
    }

    override fun setPaletteCallback(listener: ColorPickerCallback): () -> Unit {
        callback = listener
        // The returned function clears whatever callback is stored when it is called.
        return {
            callback = null
        }
    }

    override fun onInitialized() {
        super.onInitialized()
        setupRenderComponents()
    }

    private fun setupRenderComponents() {
        // Falls back to the application's density when no context is available; 7dp gives 14px at
        // density 2.
        val layoutPaddingPx = (getContext()?.let { Density(it) } ?: Density(AppUtils.getApplication())).run {
            7.dp.roundToPx()
        }
        maskPaint = BitmapGenerator.createMaskPaint(
            layoutPaddingPx,
            Color.White.toArgb(),
            Color(0xFFEDEEEF).toArgb(),
        )
    }

    override fun onModeChange(mode: Int) {
    }

    override fun onStartTrackingTouch(value: Any?) {
    }

    override fun setDeadline(value: Long) {
        // The value 0x10 is skipped; every other value goes to updateColor unchanged.
        if (value == 0x10L) return
        editState?.updateColor(value)
    }

    override fun onStopTrackingTouch(value: Any?) {
        // Applies the last position from onColorChanged as an ARGB int. It is 0 if no position
        // was reported.
        editState?.updateColor(Color(lastColor).value.toLong())
    }

    override fun onColorChanged(value: Any?, position: Int, fromUser: Boolean) {
        // The slider position is kept as an ARGB int for onStopTrackingTouch.
        lastColor = position
    }

    override fun onUnlocked() {
        // Needs the state, editor and transform all present; if any is null, nothing happens.
        editState?.let { state ->
            backgroundEditor?.let { editor ->
                transformer?.let { transform ->
                    val content = state.getContent()

                    val bmp = getImageFixContent().displayContent
                    val targetSize = editor.getTargetSize()

                    val transMat = transform.current
                    val displayRect = transform.getBounds()

                    val displaySize = IntSize(bmp.width, bmp.height)

                    // 获得最终矩阵 在 displayRect -> 缩放后的目标大小
                    val scaledSize = BackgroundRenderer.scaleToFit(displaySize, targetSize)

                    // CENTER scales uniformly and centres. A 200x100 displayRect into 400x400 gets
                    // scale 2, yielding 400x200 with top offset 100.
                    val transform2 = Matrix().apply {
                        setRectToRect(
                            displayRect.toAndroidRectF(),
                            RectF(0f, 0f, scaledSize.width.toFloat(), scaledSize.height.toFloat()),
                            Matrix.ScaleToFit.CENTER
                        )
                    }
                    // The gesture matrix is written first, and postConcat applies the
                    // display-to-output mapping after it.
                    val tempMat = Matrix()
                    AnimationState2.writeMatrix(tempMat, transMat, displaySize)
                    tempMat.postConcat(transform2)

                    val extMat =
                        AnimationState2.fromMatrix(tempMat, displaySize, FloatArray(4))

                    val param = BackgroundRenderer.Parameter(
                        displaySize, targetSize, extMat, content
                    )

                    LogUtils2.error("BackgroundController onConfirm param=$param")

                    // Renderer exceptions are only logged, leaving editor and transform in place
                    // so another attempt can run.
                    kotlin.runCatching {
                        // A null render (no output size) is reported through onFailure.
                        requireNotNull(BackgroundRenderer().renderToBitmap(
                            bmp,
                            param,
                            editor.getColor3() ?: Color.White,
                            editor.getBitmap(),
                        ))
                    }.onSuccess {
                        // A size change is passed to setContent, stored in changed and announced
                        // with FixMainEvent.
                        val diff = (it.width != bmp.width || it.height != bmp.height)
                        getImageFixContent().setContent(it, diff)
                        ImageFixDelegate.operations.add(
                            ParameterAction(param)
                        )

                        // After success the editor and transform are dropped, so further
                        // onUnlocked calls do nothing until setupState runs again.
                        editor.cancelCollect()
                        backgroundEditor = null
                        transformer = null
                        changed = diff
                        if (diff) {
                            LiveEventBus.get(FixMainEvent::class.java).post(FixMainEvent(2030))
                        }
                    }.onFailure { e ->
                        LogUtils2.logException(e)
                    }
                }
            }
        }
    }

    /** Applied once the rendered background replaced the picture. */
    override fun isItemApplied(): Boolean = changed

    /**
     * Applying the item performs the same render as unlocking.
     */
    override fun applyItem() = onUnlocked()

    override fun isSlideToBack(): Boolean {
        return false
    }

    /**
     * Discarding the editor makes applyBackground, applyImageSource and onUnlocked do nothing
     * afterwards.
     */
    override fun setupFullscreen() {
        super.setupFullscreen()
        transformer?.updateFromMatrix(getImageFixContent().getTransform())
        backgroundEditor?.cancelCollect()
        backgroundEditor = null
    }

    override fun allowsZoom(): Boolean {
        // Zoom is allowed only after an apply that changed the picture size.
        return changed
    }

    /**
     * 应用背景参数
     */
    override suspend fun applyBackground(current: BackgroundBean): Boolean {
        // Returns false when there is no editor.
        return backgroundEditor?.loadBackground(current) ?: false
    }

    /**
     * 应用静态图片
     */
    override suspend fun applyImageSource(current: ImageSource): Boolean {
        // Returns false when there is no editor.
        return backgroundEditor?.loadImage(current) ?: false
    }

    override fun canConfirm(): Boolean {
        return true
    }

    override fun canSwipe(): Boolean {
        return true
    }

}

/*
 * Drives the crop step of the photo editor. onStart builds a CropView from the draw proxy's
 * current image, and draw, touch and measure calls go to that view while it exists; otherwise the
 * base controller handles them. A size selector ComposeView is attached beside the controller
 * header in onStart and detached in onDestroyView. The bottom bar is composed through CropUIState,
 * whose listener callbacks are mapped to CropView operations. Submitting commits the crop, applies
 * it on the IO dispatcher, swaps the displayed drawable on the main thread and hands a
 * CacheRenderStack entry back to loadAndSaveHdAsync before the base submit runs.
 */
package com.ralbenex.photoeraser.controller.crop

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.lifecycleScope

import com.ralbenex.commont.R
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.commont.render.crop.CropBottomBar
import com.ralbenex.commont.render.crop.CropSizeSelector
import com.ralbenex.commont.render.crop.CropUIState
import com.ralbenex.imagehelper.ImageHelperKit
import com.ralbenex.photoeraser.controller.compose.ComposeController
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding
import com.ralbenex.photoeraser.stack.ImageCacheManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.CacheBitmapResolver
import unnamed.CacheRenderStack
import unnamed.Config
import unnamed.CropAction
import unnamed.CropOperate
import unnamed.CropRatio
import unnamed.CropResult2
import unnamed.CropView
import unnamed.DelayedHandler
import unnamed.DensityUtils2
import unnamed.ImageWrapper
import unnamed.LogUtils2
import unnamed.OrgDrawProxyView
import unnamed.PhotoEraserController
import unnamed.consumeOtherPointers

/**
 * 裁剪控制器：承载 [CropView]、编排 [CropUIState]、提交裁剪结果。
 */
class CropComposeController(
    host: PhotoEraserController,
    binding: FragmentPhotoEraserBinding,
    proxy: OrgDrawProxyView
) : ComposeController(host, binding, proxy),
    CropUIState.CropListener,
    DelayedHandler {

    override fun getTitle(): String = "裁剪"

    // ── CropView ──
    private var cropView: CropView? = null

    // ── 尺寸选择器 ──
    private var container: FrameLayout? = null
    /**
     * Set together with container at the end of onStart's try block. onDestroyView removes this
     * view from container only when both are non-null, then clears both.
     */
    private var composeView: ComposeView? = null

    // ── 触摸状态 ──
    private var isTouching = false
    /**
     * Despite its name, this holds the angle found by automatic detection in onItemChanged action
     * 6. NaN means no detection has run yet, and onStart resets it so each crop session detects at
     * most once.
     */
    private var cropRatio: Float = Float.NaN

    /**
     * Compares the current drawable's sides. For example, 1200x800 gives true, while 800x800 or a
     * missing drawable gives false.
     */
    private fun isLandscape(): Boolean {
        val image = getDrawProxyView().getCurrentDrawable() ?: return false
        return image.getWidth() > image.getHeight()
    }

    val shouldSkipTransition: Boolean
        get() = false

    // ═══════════════════════════════════════════════════════════════
    // 生命周期
    // ═══════════════════════════════════════════════════════════════

    override fun onStart() {
        val image = getDrawProxyView().getCurrentDrawable()

        // Built before super.onStart() runs. With no current drawable, cropView stays null, and
        // onDraw and onTouchEvent then use the base behavior.
        cropView = image?.let { CropView(lifecycleOwner, context, it, this) }

        super.onStart()

        cropRatio = Float.NaN
        // Gives the new CropView the controller's current size; onMeasure keeps it updated
        // afterwards.
        cropView?.setViewSize(getWidth(), getHeight())

        try {
            // 以当前日志配置输出锚点 View，结束后还原配置
            val offset = LogUtils2.config.stackOffset
            val depth = LogUtils2.config.stackDepth
            if (LogUtils2.config.isEnabled) {
                val savedOffset: Int
                val savedDepth: Int
                synchronized(LogUtils2.config) {
                    savedOffset = LogUtils2.config.stackOffset
                    savedDepth = LogUtils2.config.stackDepth
                }
                LogUtils2.config.stackOffset = offset
                LogUtils2.config.stackDepth = depth
                try {
                    LogUtils2.log(rootBinding.controllerHead.root, rootBinding.controllerHead.root.id)
                } finally {
                    synchronized(LogUtils2.config) {
                        // The saved settings are written back only if nothing changed the stack
                        // offset or depth while the log call ran.
                        if (LogUtils2.config.stackOffset == offset && LogUtils2.config.stackDepth == depth) {
                            LogUtils2.config.stackOffset = savedOffset
                            LogUtils2.config.stackDepth = savedDepth
                        }
                    }
                }
            }
            // Requires the header's parent to be a FrameLayout. Any other parent throws here, the
            // catch below logs it, and no size selector is added.
            val parent = rootBinding.controllerHead.root.parent as FrameLayout

            val sizeView = ComposeView(parent.context)
            sizeView.id = R.id.crop_size_selector
            parent.addView(
                sizeView,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                )
            )
            sizeView.setContent {
                // cropView is read when the content composes. If it is null at that moment, the
                // selector draws nothing.
                val cv = cropView ?: return@setContent
                Box(
                    modifier = Modifier.statusBarsPadding(),
                    contentAlignment = Alignment.TopStart
                ) {
                    CropSizeSelector(
                        getImageSize = {
                            withContext(Dispatchers.IO) {
                                // Runs on the IO dispatcher. It prefers the size from
                                // ImageCacheManager, falls back to the current drawable's size,
                                // and yields null when neither exists.
                                ImageCacheManager.getInstance().getImageSize()
                                    ?.let { IntSize(it.width, it.height) }
                                    ?: getDrawProxyView().getCurrentDrawable()
                                        ?.let { IntSize(it.width, it.height) }
                            }
                        },
                        cropView = cv
                    )
                }
            }
            // Assigned only after addView succeeded, so onDestroyView only tries to remove a view
            // that was attached.
            composeView = sizeView
            container = parent
        } catch (e: Throwable) {
            LogUtils2.log("test_", "onStart", e)
        }
    }

    // The angle slider's drag: the transform is snapshotted at its start, the edit ends with it.
    override fun onGestureStart() {
        // The snapshot taken here belongs to the CropView that onGestureEnd later calls cancelEdit
        // on.
        cropView?.saveMatrixSnapshot()
    }

    override fun onStop() {
        isTouching = false
        // Frees the CropView and drops the reference, so the invalidate below redraws through the
        // base onDraw. The size selector stays attached until onDestroyView.
        cropView?.recycle()
        cropView = null
        invalidate()
    }

    override fun onGestureEnd() {
        cropView?.cancelEdit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try {
            val c0 = container
            val c1 = composeView
            // Both references are cleared only after a successful removal. If removal throws, the
            // exception is swallowed and the references stay set.
            if (c0 != null && c1 != null) {
                c0.removeView(c1)
                container = null
                composeView = null
            }
        } catch (e: Throwable) {
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // Insets
    // ═══════════════════════════════════════════════════════════════

    fun applyInsets(insets: RectF) {
        // 底部额外预留 57dp
        insets.bottom += DensityUtils2.dp2px(context, 57f)
    }

    // ═══════════════════════════════════════════════════════════════
    // 绘制 / 触摸 / 布局
    // ═══════════════════════════════════════════════════════════════

    override fun onDraw(canvas: Canvas) {
        val cv = cropView
        if (cv != null) {
            // While a CropView exists it draws the whole frame, and the base onDraw is skipped.
            cv.draw(canvas)
            return
        }
        super.onDraw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // Only ACTION_DOWN and ACTION_UP change isTouching; the event is passed on whatever
            // its action.
            MotionEvent.ACTION_DOWN -> isTouching = true
            MotionEvent.ACTION_UP -> isTouching = false
        }
        val cv = cropView
        // CropView's return value decides whether the event counts as consumed.
        if (cv != null) return cv.handleTouch(event)
        return super.onTouchEvent(event)
    }

    override fun onMeasure(width: Int, height: Int, rect: Rect) {
        super.onMeasure(width, height, rect)
        // Forwards the size after the base measure, so the CropView layout follows every resize.
        cropView?.setViewSize(width, height)
    }

    // ═══════════════════════════════════════════════════════════════
    // Compose UI —— CropUIState 接管
    // ═══════════════════════════════════════════════════════════════

    @Composable
    override fun ControllerContent(index: Int) {
        // Keyed on this controller, so the same state survives recomposition. isLandscape is
        // evaluated only when the state is first created.
        val uiState = remember(this) { CropUIState(isLandscape(), this) }

        // CropView 裁剪完成后重置工具状态
        DisposableEffect(this) {
            val cv = cropView
            // After each finished crop, the tool selection in uiState is reset. onDispose
            // unregisters the callback on the same CropView captured here, even if cropView was
            // replaced in between.
            cv?.setOnCropFinished {
                uiState.resetTool()
            }
            onDispose {
                cv?.setOnCropFinished(null)
            }
        }

        val modifier = Modifier.consumeOtherPointers()

        // The composable's index is passed through as the screen orientation.
        CropBottomBar(
            modifier = modifier,
            state = uiState,
            screenOrientation = index,
        )
    }

    // ═══════════════════════════════════════════════════════════════
    // CropUIState.CropListener
    // ═══════════════════════════════════════════════════════════════

    override fun onAngleChanged(angle: Float) {
        cropView?.setRotation(angle)
    }

    /**
     * Maps CropAction.actionType codes to CropView calls. Codes not listed here, such as 1, do
     * nothing in this controller.
     */
    override fun onItemChanged(state: CropUIState, action: CropAction) {
        when (action.actionType) {
            0 -> {
                // Re-fits the crop view to the controller's current width and height.
                cropView?.resizeView(getWidth(), getHeight())
            }

            2 -> {
                cropView?.resetCrop()
            }

            3 -> {
                cropView?.resetOverlay()
            }

            4 -> {
                cropView?.refreshCrop()
            }

            5 -> {
                cropView?.reloadCrop()
            }

            6 -> {
                if (state.isAdjustmentMode()) {
                    // 自动检测角度，已检测过则复用
                    val bitmap = getDrawProxyView().getCurrentDrawable()?.let { CacheBitmapResolver.toBitmap(it) } ?: return
                    lifecycleOwner.lifecycleScope.launch {
                        // NaN marks that no angle is stored. In that case detection runs on
                        // Dispatchers.Default, and the coroutine then resumes on the lifecycle
                        // scope's main dispatcher.
                        val angle = if (cropRatio.isNaN()) {
                            withContext(Dispatchers.Default) {
                                ImageHelperKit.INSTANCE.autoAngle(bitmap)
                            }
                        } else {
                            cropRatio
                        }
                        // Storing the angle makes later toggles into adjustment mode skip
                        // detection until onStart resets it to NaN.
                        cropRatio = angle
                        state.applyTransform(cropView, angle)
                    }
                } else {
                    // Leaving adjustment mode hands the CropView back to the state for restoring.
                    // The stored angle stays cached.
                    state.restoreTransform(cropView)
                }
            }
        }
    }

    override fun onToolChanged(state: CropUIState, ratio: CropRatio) {
        // Passes the chosen CropRatio's ratio value to the crop frame.
        cropView?.rotateCrop(ratio.ratio)
    }

    // ═══════════════════════════════════════════════════════════════
    // 提交裁剪
    // ═══════════════════════════════════════════════════════════════

    override fun submit() {
        LogUtils2.log("test_", "submit")
        val cropView = cropView
        val bitmap = getDrawProxyView().getCurrentDrawable()
        LogUtils2.log("test_", "submit", cropView, bitmap)
        // With no CropView or no drawable, or when commitCrop returns false on the next line,
        // submit falls through to the base behavior and no crop is applied.
        if (cropView == null || bitmap == null) return super.submit()
        if (!cropView.commitCrop()) return super.submit()
        LogUtils2.log("test_", "submit", cropView, bitmap)
        // The loading indicator shown here is hidden only in the final main-thread block, after
        // loadAndSaveHdAsync returns.
        MessageBus.INSTANCE.showLoad(null, true)
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // The crop is captured once into CropOperate, so either branch below applies the same
            // crop.
            val op = CropOperate(cropView.currentCrop())
            ImageCacheManager.getInstance().loadAndSaveHdAsync(getDrawProxyView()) { hdLoader ->
                if (ImageCacheManager.isLargerThanImage(getDrawProxyView())) {
                    LogUtils2.log("test_", "submit", "needProcessHd")
                    // Returning null from the lambda ends this branch without a render stack
                    // entry. The final main-thread block still runs.
                    val hd = hdLoader.loadHdImage() ?: return@loadAndSaveHdAsync null

                    val drawbitmap = op.cropTo(hd)
                    val size = DensityUtils2.fitSize(
                        drawbitmap.getWidth(),
                        drawbitmap.getHeight(),
                        Config.DefaultDispatcher.previewSize()
                    )
                    // The displayed preview is scaled to the size fitSize derives from the cropped
                    // dimensions and Config's preview size. The full cropped bitmap is stored
                    // under key2.
                    val previewBitmap = ImageWrapper.fromBitmap(Bitmap.createScaledBitmap(drawbitmap.getBitmap(), size.width, size.height, true))

                    val key = CacheBitmapResolver.getCacheKey(previewBitmap) ?: ""

                    val key2 =
                        CacheBitmapResolver.getCacheKey(drawbitmap) ?: return@loadAndSaveHdAsync null

                    ImageCacheManager.getInstance().putPreview(key2, drawbitmap)

                    withContext(Dispatchers.Main) {
                        getDrawProxyView().setDrawable(previewBitmap)
                        // Any pending drawable is wrapped with the same crop, so it stays in step
                        // with the displayed image. When there is none, null is set.
                        getDrawProxyView().setPendingDrawable(getDrawProxyView().getPendingDrawable()?.let { CropResult2(crop = op, drawbitmap = it) })
                    }
                    // The entry records both keys: key2 for the full-size crop and key for the
                    // preview being shown.
                    CacheRenderStack(
                        crop = op,
                        key = key2,
                        showKey = key
                    )
                } else {
                    LogUtils2.log("test_", "submit", "no needProcessHd")
                    val drawbitmap = op.cropTo(bitmap.copy())
                    val key = CacheBitmapResolver.getCacheKey(drawbitmap) ?: return@loadAndSaveHdAsync null

                    withContext(Dispatchers.Main) {
                        getDrawProxyView().setDrawable(drawbitmap)
                        getDrawProxyView().setPendingDrawable(getDrawProxyView().getPendingDrawable()?.let { CropResult2(crop = op, drawbitmap = it) })
                    }
                    CacheRenderStack(
                        crop = op,
                        key = key
                    )
                }
            }
            // Runs once loadAndSaveHdAsync returns, whichever branch was taken, even when the
            // lambda returned null.
            withContext(Dispatchers.Main) {
                invalidate()
                super.submit()
                MessageBus.INSTANCE.hideLoad()
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // DelayedHandler 实现（代理到 proxyView）
    // ═══════════════════════════════════════════════════════════════

    override fun isAnimating(): Boolean = false

    /**
     * Delayed commands are posted to the binding's proxyView, and removeCallbacks below cancels
     * them on the same view.
     */
    override fun postDelayed(command: Runnable, delay: Long): Boolean =
        (rootBinding as FragmentPhotoEraserBinding).proxyView.postDelayed(command, delay)

    override fun removeCallbacks(command: Runnable) =
        (rootBinding as FragmentPhotoEraserBinding).proxyView.removeCallbacks(command)


    // ═══════════════════════════════════════════════════════════════
    // 返回拦截
    // ═══════════════════════════════════════════════════════════════

    override fun onBackPressed() {
        // 仅在 CropView 空闲时允许返回
        if (cropView?.isIdle() != false) {
            // Back is allowed when the crop view is idle, or when no crop view exists.
            super.onBackPressed()
        }
    }
}

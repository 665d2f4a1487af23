/*
 * Runs the sticker tool of the photo-fix screen. It builds a StickerEditor delegate and places
 * stickers through it, with apply gated by an unlock flow. After unlock it bakes the stickers into
 * the displayed image and records an overlay operation. Apply runs through applyItem, tryUnlock,
 * the delegate's paid-access callback, tryApply, onUnlocked and saveOperationAndList. The
 * processing flag, set from the delegate's locked-item state, decides whether apply waits for an
 * unlock. The composables at the end hand the controller's delegate and paging cache to
 * StickersUI.
 */
package unnamed

import androidx.compose.ui.graphics.toAndroidRectF
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.ralbenex.stickers.ui.StickersUI
import androidx.compose.ui.unit.toRect
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.dialog.DialogBuildFactory
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.newphotofix.ImageFixDelegate
import com.ralbenex.newphotofix.events.FixMainEvent
import com.ralbenex.stickers.StickerEditor
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 贴纸编辑控制器
 */

class StickerFixController(
    private val lifecycleOwner: LifecycleOwner
) : BasePhotoFixLayer() {
    /**
     * Created on first access and bound to the owner's lifecycleScope, so its coroutines end with
     * the owner; the initializer never yields null despite the nullable type.
     */
    val scope: StickerPagingCache? by lazy { StickerPagingCache(lifecycleOwner.lifecycleScope) }
    /**
     * Keeps a second limit dialog from opening while one is visible; cleared in the dialog's
     * dismiss callback.
     */
    var dialogShown = false

    override fun getSavedKey(): String = "贴纸"

    /** The sticker tool counts as applied while stickers are placed. */
    override fun isItemApplied(): Boolean = getCurrentDelegate()?.hasStickers() ?: false

    /**
     * Applying always goes through the unlock path; the Boolean from tryUnlock is not used here.
     */
    override fun applyItem() {
        tryUnlock()
    }

    /**
     * Passed to every UnlockHelper call in this class through getUnlockId.
     */
    override fun getUnlockId() = 14

    /**
     * A delegate of another type makes this cast throw, whereas getCurrentDelegate returns null
     * for it.
     */
    override fun requireDelegate(): StickerEditor {
        return super.requireDelegate() as StickerEditor
    }

    override fun getCurrentDelegate(): StickerEditor? {
        return super.getCurrentDelegate() as? StickerEditor
    }

    /**
     * The application context is used when the layer has no context; new stickers default to the
     * center of the image display rect.
     */
    override fun createDelegate(): StickerEditor {
        return StickerEditor(
            context = getContext() ?: AppUtils.getApplication(),
            lifecycleOwner = lifecycleOwner,
            view = getOrCreateController(),
            loadSize = Config.DefaultDispatcher.previewSize(),
            onContentChanged = ::onSelectChangeListener,
            onPaidChanged = ::onCheckChangeListener,
            onLimitReached = ::onNumLimit,
            // 返回图片显示区域的中心点
            defaultOffset = { _ ->
                val center = getImageFixContent().getDisplayRect().center
                Offset(center.x.toFloat(), center.y.toFloat())
            }
        ).apply {
            // Any transform change on the editor resets the crop state.
            setOnMatrixChanged { resetCrop() }
        }
    }

    private fun onCheckChangeListener(checked: Boolean) {
        // Only triggers a redraw when the paid state changes.
        invalidate()
    }

    private fun onNumLimit() {
        showNumLimitDialog()
    }

    /**
     * 贴纸选中状态变化
     */
    private fun onSelectChangeListener(selected: Boolean) {
        // The apply item is enabled exactly while a sticker is selected.
        setItemEnabled(selected)
        LogUtils2.logValue("onSelectChangeListener", selected)
    }

    /**
     * Returns false only for ACTION_DOWN while the delegate is processing; every other event is
     * intercepted.
     */
    override fun onInterceptTouch(event: MotionEvent): Boolean {
        return !shouldConsumeTouch(event)
    }

    fun onVisibilityChanged(visible: Boolean) {
        if (shouldConsumeTouch(event = null)) {
            return
        }
    }

    /**
     * Exit is ignored while the delegate is processing, since a null event counts as a down event.
     */
    override fun onExitRequested() {
        if (shouldConsumeTouch(event = null)) {
            return
        }
        super.onExitRequested()
    }

    override fun tryUnlock(): Boolean {
        if (shouldConsumeTouch(event = null)) {
            return false
        }
        val delegate = getCurrentDelegate()
        if (delegate != null) {
            // The processing flag mirrors whether the delegate holds a locked item; tryApply and
            // getUnlockState read it.
            setProcessing(delegate.hasLockedItem())
        }
        // While loading, nothing happens and false is returned.
        if (!isLoading()) {
            if (delegate != null) {
                // With a delegate, apply runs later in the paid-access callback and true is
                // returned at once; without one, tryApply runs directly.
                delegate.requestPaidAccess({ null }) { _, _ -> tryApply() }
                return true
            }
            return tryApply()
        }
        return false
    }

    override fun onGestureEnd() {
        super.onGestureEnd()
        // After a gesture, the apply item stays enabled only if stickers remain on the canvas.
        setItemEnabled(getCurrentDelegate()?.hasStickers() ?: false)
    }

    override fun scaleDimension(density: Density, height: Int): Int {
        // Panel content plus tab height minus inset plus 50dp, converted to pixels; this value is
        // returned whether or not logging happens.
        val controllerHeight = with(density) {
            (StickerPanelDimens.contentHeight() + StickerPanelDimens.tabHeight() - StickerPanelDimens.insetHeight() + 50.dp).roundToPx()
        }
        val logger = LogUtils2.shared
        val offset = logger.getConfig().getOffset()
        val count = logger.getConfig().getCount()
        // With logging disabled, the height is returned without touching the log config.
        if (!logger.getConfig().isEnabled()) {
            return controllerHeight
        }
        // 输出日志前后保存并恢复日志配置
        val savedOffset: Int
        val savedCount: Int
        // Offset and count are snapshotted under the config lock before the values read above are
        // set for the log call.
        synchronized(logger.getConfig()) {
            savedOffset = logger.getConfig().getOffset()
            savedCount = logger.getConfig().getCount()
        }
        logger.getConfig().setOffset(offset)
        logger.getConfig().setCount(count)
        try {
            LogUtils2.debug(
                "PhotoFixStickersController",
                "fixControllerHeight: controllerHeight=$controllerHeight, height=$height",
                logger
            )
        } finally {
            synchronized(logger.getConfig()) {
                // The snapshot is restored only if the config still holds the values this method
                // set, so a change made by another caller in between is kept.
                if (logger.getConfig().getOffset() == offset && logger.getConfig().getCount() == count) {
                    logger.getConfig().setOffset(savedOffset)
                    logger.getConfig().setCount(savedCount)
                }
            }
        }
        return controllerHeight
    }

    /**
     * 按图片显示区域重新适配当前图像
     */
    override fun runWithController(view: OrgDrawProxyView, block: () -> Unit) {
        // The block runs first, and then the current drawable is refitted; without a drawable the
        // method stops after the block.
        block()
        val current = view.getCurrentDrawable() ?: return
        val bounds = Rect()
        current.getBounds(bounds)
        val srcRect = RectF(bounds)
        val dstRect = getImageFixContent().getDisplayRect().toRect().toAndroidRectF()
        // CENTER scales uniformly and centers the drawable: a 1000x500 drawable in a 400x400
        // display rect scales by 0.4 to 400x200, with 100px above and below.
        view.getDrawMatrix().setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER)
        // Marks the renderer's image transform stale so the next draw uses the new matrix.
        view.renderer.imageTransform().markDirty()
        view.invalidate()
    }

    fun interceptsBack(): Boolean {
        return false
    }

    fun allowsUnlock(): Boolean {
        return true
    }

    override fun getUnlockState(): Int {
        val delegate = getCurrentDelegate()
        if (delegate != null) {
            setProcessing(delegate.hasLockedItem())
        }
        // The unlock state is -1 while a locked item is present and 1 otherwise.
        if (isProcessing()) {
            return -1
        }
        return 1
    }

    fun onReleased() {
    }

    /**
     * 解锁取消
     */
    fun onUnlockCanceled() {
        // Cancelling the unlock disables the apply item.
        setItemEnabled(false)
    }

    private fun onJobCompleted(cause: Throwable?) {
        // Runs after success, failure or cancellation of the job, hiding the loader shown in
        // onUnlocked.
        MessageBus.INSTANCE.hideLoad()
    }

    fun tryApply(): Boolean {
        if (isProcessing()) {
            setPaused(false)
            // When an unlock is still required, apply waits in the controller scope and false is
            // returned. onUnlocked runs after unlockSuspendStep, and only if the item was not already
            // unlocked.
            if (UnlockHelper.checkUnlockByTypeNoActivity(getUnlockId(), false)) {
                activityScope.launch {
                    if (!UnlockHelper.checkUnlockSuspend(getUnlockId())) {
                        unlockSuspendStep()
                        onUnlocked()
                    }
                }
                return false
            }
        }
        // Reached when nothing is locked or no unlock check is pending: records the unlock,
        // consumes the reward and applies at once.
        UnlockHelper.recordUnlock(getUnlockId())
        UnlockHelper.getInstance().unlockData.consumeRewardAndSave()
        onUnlocked()
        return true
    }

    override fun onUnlocked() {
        val delegate = getCurrentDelegate()
        val current = getOrCreateController().getCurrentDrawable()
        // Without a delegate, a drawable or any sticker, the tool exits without rendering.
        if (delegate == null || current == null || !delegate.hasStickers()) {
            onExitRequested()
            return
        }
        // Shows the loading indicator; onJobCompleted hides it when the job ends.
        MessageBus.INSTANCE.showLoad(null, false)
        val ownerScope = lifecycleOwner.lifecycleScope
        ownerScope.launch(Dispatchers.Main) {
            try {
                // A render failure is logged only; the event and finishDisplay below still run.
                val fixed = (delegate.renderStickers(current) as? BitmapLayer)?.getBitmap()
                if (fixed != null) {
                    getImageFixContent().setContent(fixed)
                    // The overlay is recorded only after the rendered bitmap has replaced the
                    // displayed content.
                    saveOperationAndList(delegate)
                }
            } catch (e: Exception) {
                LogUtils2.logError(e)
            }
            withContext(Dispatchers.Main) {
                LiveEventBus.get(FixMainEvent::class.java)
                    .post(FixMainEvent(2027))
                finishDisplay()
            }
        }.invokeOnCompletion {
            onJobCompleted(it)
        }

    }

    private fun shouldConsumeTouch(event: MotionEvent?): Boolean {
        // A null event is treated as ACTION_DOWN, so non-touch callers share the same processing
        // check.
        val isActionDown = event == null || event.actionMasked == MotionEvent.ACTION_DOWN
        if (isActionDown && getCurrentDelegate()?.isProcessing() == true) {
            return true
        }
        return false
    }

    fun showNumLimitDialog() {
        if (dialogShown) return
        dialogShown = true
        val fragment = getBinding()?.imageFixFragment ?: return
        fragment.let {
            // The message is the two limit strings joined by a newline, in black, with a single
            // confirm button; outside taps cannot dismiss it.
            val builder = DialogBuildFactory(it.requireActivity(), it).newTextDialogBuilder()
                .setTitleRes(com.ralbenex.commont.R.string.dialog_tip)
                .setConfirmButtonRes(com.ralbenex.commont.R.string.dialog_confirm)
                .setActionTextAndColor(
                    String.format(
                        "%s\n%s",
                        it.getString(com.ralbenex.stickers.R.string.sticker_num_limit),
                        it.getString(com.ralbenex.stickers.R.string.sticker_num_limit_two)
                    ),
                    Color.BLACK
                )
                .setSingleButton(true)
            val dialog = builder.build()
            dialog.getDialog().setCanceledOnTouchOutside(false)
            //这里设置弹框消失后，状态复原
            dialog.setOnDismiss { _ ->
                dialogShown = false
            }
                .bindVisibility(true).showDialog()
        }


    }

    /**
     * Renders only the stickers, caches that bitmap and appends an OverlayOperation that uses an
     * identity matrix and the bitmap width.
     */
    private suspend fun saveOperationAndList(delegate: StickerEditor) {
        try {
            val initBitmap = getImageFixContent().displayContent

            // A new ARGB_8888 bitmap starts fully transparent, so the result holds nothing but the
            // stickers, at the displayed image's size.
            var emtBitmap = Bitmap.createBitmap(
                initBitmap.width, initBitmap.height, Bitmap.Config.ARGB_8888
            )
            val result = (delegate.renderStickers(
                ImageWrapper.fromBitmap(emtBitmap)
            ) as? BitmapLayer)?.getBitmap() ?: throw  RuntimeException("ErrorOperation")

            // The key embeds the current time in milliseconds, giving keys like ie-<millis>-cache.
            val savedKey = "ie-" + System.currentTimeMillis() + "-cache"

            // Cache writing and list insertion run on the IO dispatcher.
            withContext(Dispatchers.IO) {
                BitmapCache.create("tem").put(savedKey, result)

                ImageFixDelegate.operations.add(
                    OverlayOperation(
                        savedKey, Matrix(), result.width
                    )
                )
            }
        } catch (_: Exception) {
            // Any failure while rendering or caching calls ImageFixDelegate.ensureMutableList() instead of
            // adding the overlay.
            ImageFixDelegate.ensureMutableList()
        }
    }
}

/**
 * Shows the sticker panel with ripple indication turned off for its contents.
 */
@Composable
fun Stickers(
    tp: State<Int>,
    vm: StickerFixController,
    modifier: Modifier
) {
    WithNoRippleIndication {
        StickersContent(vm, modifier, tp)
    }
}

@Composable
private fun StickersContent(
    vm: StickerFixController,
    modifier: Modifier,
    tp: State<Int>
) {
    // The delegate is fetched once per controller instance; requireDelegate throws if it is not a
    // StickerEditor.
    val delegate = remember(vm) { vm.requireDelegate() }
    StickersUI(
        modifier,
        delegate,
        { uriCallback ->
            vm.getBinding()?.run {
                // Forwards the URI the fragment delivers to the UI's callback; nothing is
                // registered if the binding or fragment is null.
                imageFixFragment?.registerUriCallback { uri -> uriCallback(uri) }
            }
        },
        vm::showNumLimitDialog,
        vm.scope,
        tp.value
    )
}

package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.core.util.TypedValueCompat
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.dialog.DialogBuildFactory
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.photoeraser.controller.compose.ComposeController
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding
import com.ralbenex.photoeraser.stack.DrawRenderStack
import com.ralbenex.photoeraser.stack.ImageCacheManager
import com.ralbenex.stickers.R
import com.ralbenex.stickers.StickerEditor
import com.ralbenex.stickers.ui.StickersUI
import kotlinx.coroutines.launch

/**
 * Controller for sticker editing: it lazily builds one StickerEditor as its session and hands it
 * to the Compose panel. Touches and submits are gated on the editor's canAddNow(), and on back
 * press the stickers are rendered into the drawable before control passes to the base controller.
 */
class StickersController(
    host: PhotoEraserController,
    binding: FragmentPhotoEraserBinding,
    drawView: OrgDrawProxyView
) : ComposeController(host, binding, drawView) {

    /**
     * Set while the count-limit dialog is up, so showNumLimitDialog opens at most one at a time;
     * the dialog's dismiss callback clears it.
     */
    var dialogShowing = false

    /**
     * The drawable size captured in onViewCreated; it stays IntSize.Zero if no drawable existed
     * then. onDestroyView compares it with the drawable size at that point to decide whether the
     * snapshot matrix can be restored as is or must be refitted.
     */
    private var canvasSize: IntSize = IntSize.Zero

    private val presenterLazy = lazy { createPresenter() }

    /**
     * Delegates to presenterLazy, so createPresenter runs on the first read and its result, null
     * included, is reused afterwards.
     */
    private val presenter: StickerPagingCache? by presenterLazy

    private var stickersView: StickerEditor? = null

    /**
     * Any Exception during construction yields null, so the panel receives a nullable presenter
     * instead of the controller failing.
     */
    private fun createPresenter(): StickerPagingCache? {
        return try {
            StickerPagingCache(lifecycleOwner.lifecycleScope) // 这里是自己构造
        } catch (e: Exception) {
            null
        }
    }


    /**
     * Builds the editor on first access and caches it in stickersView, binding the switch and
     * limit callbacks to this controller; after onDestroyView clears the cache, the next read
     * builds a fresh editor.
     */
    val stickers: StickerEditor
        get() {
            return stickersView ?: StickerEditor(
                getHostContext(),
                lifecycleOwner,
                getDrawProxyView(),
                Config.DefaultDispatcher.previewSize(),
                StickerSearchDataSource.castToType(searchMaterial),
                ::onSwitchChanged,
                ::onSwitchDisabled,
                ::onShowLimitDialog,
            ).also {
                stickersView = it
            }
        }

    /**
     * The session is the cached sticker editor, so the base controller and this class work on the
     * same instance.
     */
    override fun createSession(): BaseSession {
        return stickers
    }

    /**
     * Yields null when the base session is absent or is not a StickerEditor.
     */
    override fun getCurrentSession(): StickerEditor? {
        return super.getCurrentSession() as? StickerEditor
    }

    /**
     * Records the drawable's size before the base setup runs, so onDestroyView can later tell
     * whether the image size changed while stickers were edited.
     */
    override fun onViewCreated() {
        saveTransform()
        val currentDrawable = getDrawProxyView().getCurrentDrawable()

        if (null != currentDrawable) {
            canvasSize = IntSize(currentDrawable.width, currentDrawable.height)
        }

        super.onViewCreated()
    }

    override fun onPause() {
    }

    /**
     * Stickers are committed only when an editor exists, a drawable is loaded and the editor
     * reports ready; otherwise the back press goes straight to the base handler.
     */
    override fun onBackPressed() {
        val editor = getCurrentSession()
        val drawable = getDrawProxyView().getCurrentDrawable()

        if (editor != null && drawable != null && editor.isReady()) {
            // The loading indicator shown here is hidden in logCancelError, which runs on
            // completion whether the coroutine finished, failed or was cancelled.
            MessageBus.INSTANCE.showLoad(null, false)
            lifecycleOwner.lifecycleScope
                .launch {
                    ImageCacheManager.getInstance()
                        .loadAndSaveHdAsync(
                            getDrawProxyView(),
                            { scope ->
                                val hasCache = ImageCacheManager.isLargerThanImage(getDrawProxyView())
                                // With a cache, stickers are rendered onto a copy of the current
                                // drawable. Without one, the bitmap is first scaled to the size
                                // measureSticker returns for originalSize and 0.7f, and the
                                // stickers are drawn on that.
                                val renderSource = if (hasCache) {
                                    editor.renderStickers(
                                        drawable.copy()
                                    )
                                } else {
                                    val size = editor.measureSticker(drawable, Config.DefaultDispatcher.originalSize(), 0.7f)
                                    Logger3.e3(size, drawable)
                                    editor.renderStickers(
                                        ImageWrapper.fromBitmap(Bitmap.createScaledBitmap(drawable.getBitmap(), size.width, size.height, true))
                                    )
                                }
                                Logger3.e3(drawable, renderSource)
                                // A null render or a missing cache key ends the block with null
                                // and leaves the drawable unchanged.
                                if (renderSource == null) return@loadAndSaveHdAsync null

                                val cacheKey = CacheBitmapResolver.getCacheKey(renderSource) ?: return@loadAndSaveHdAsync null

                                // Without a cache, only a preview key is stored, the rendered
                                // image becomes the drawable, and no HD pass runs.
                                if (!hasCache) {
                                    val rest = DrawRenderStack.CacheBean(previewKey = cacheKey)
                                    getDrawProxyView().setDrawable(renderSource)
                                    return@loadAndSaveHdAsync rest
                                }

                                // 有缓存才拿高清图
                                val hdBitmap = scope.loadHdImage()
                                    ?: return@loadAndSaveHdAsync null

                                // Stickers are drawn a second time onto the HD image. That result
                                // is stored in the preview cache under its own key, so the
                                // returned CacheBean links both keys.
                                val hdResult = editor.renderStickers(hdBitmap)
                                    ?: return@loadAndSaveHdAsync null

                                val hdKey = CacheBitmapResolver.getCacheKey(hdResult) ?: return@loadAndSaveHdAsync null

                                ImageCacheManager
                                    .getInstance()
                                    .putPreview(hdKey, hdResult)

                                val result = DrawRenderStack.CacheBean(
                                    hdKey = hdKey,
                                    previewKey = cacheKey
                                )

                                // The view shows the preview-sized render, while the HD render is
                                // reachable only through hdKey.
                                getDrawProxyView().setDrawable(renderSource)
                                result
                            }
                        )
                    // Runs inside the coroutine after loadAndSaveHdAsync returns, so the base back
                    // handling follows the save instead of racing it.
                    super.onBackPressed()
                }.invokeOnCompletion {
                    logCancelError(it)
                }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The throwable is ignored; this only hides the loading indicator.
     */
    private fun logCancelError(it: Throwable?) {
        MessageBus.INSTANCE.cancelLoad()
    }


    /**
     * Uses the context's display density; for example, 10dp at density 2.0 gives 20px.
     */
    fun dpToPixels(dp: Float, context: Context): Float {
        val displayMetrics: DisplayMetrics =
            context.getResources().getDisplayMetrics()
        return TypedValueCompat.dpToPx(dp, displayMetrics)
    }

    /**
     * Clears the cached editor so a later view gets a new one. If a snapshot matrix exists, it is
     * then restored to the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stickersView = null
        val property = takeSnapshotMatrix()
        if (property != null) {
            val drawable = getDrawProxyView().getCurrentDrawable()
            val mPinnedKey = if (drawable != null) {
                IntSize(drawable.width, drawable.height)
            } else {
                IntSize.Zero
            }
            // The drawable keeps the size it had at onViewCreated, so the snapshot applies
            // directly.
            if (canvasSize == mPinnedKey) {
                getDrawProxyView().getDrawMatrix().set(property)
            } else {
                // The old canvas rect is mapped through the snapshot to find its screen area, and
                // the new drawable rect is fitted centred into that area. Example: a 1000x800
                // canvas at scale 0.5 covers 500x400, so a new 2000x1600 drawable gets scale 0.25
                // and fills the same box.
                val rectF = RectF(
                    0.0f,
                    0.0f,
                    canvasSize.width.toFloat(),
                    canvasSize.height.toFloat()
                )
                val rectF2 = RectF()
                property.mapRect(rectF2, rectF)
                rectF.set(
                    0.0f,
                    0.0f,
                    mPinnedKey.width.toFloat(),
                    mPinnedKey.height.toFloat()
                )
                getDrawProxyView().getDrawMatrix().setRectToRect(rectF, rectF2, Matrix.ScaleToFit.CENTER)
            }
            // Redraws so that the restored matrix takes effect.
            getDrawProxyView().renderer.refresh()
        }
    }

    /**
     * Moves the bottom of the drawing area above the sticker panel. Tab height plus content
     * height, minus the inset, plus 50dp, is converted to pixels and subtracted from the view
     * height. Without a proxy view, the rect is left untouched.
     */
    override fun adjustBounds(rect: RectF) {
        val view = getDrawProxyView().getProxyView() ?: return
        var d = dpToPixels(
            (StickerPanelDimens.tabHeight() + StickerPanelDimens.contentHeight() - StickerPanelDimens.insetHeight() + 50.dp).value,
            view.context
        )
        rect.bottom = view.height - d
    }

    override fun onStop() {
        super.onStop()
        getDrawProxyView().updateDrawSize()
        setTouchEnabled(false)
    }

    /**
     * Whatever flag the editor passes, this dismisses the controller through onDismiss.
     */
    private fun onSwitchDisabled(boolean: Boolean) {
        onDismiss()
    }

    /**
     * The picked URI reaches path only when it is non-null, and nothing is registered without a
     * page fragment.
     */
    private fun requestPickedUri(path: Function1<Uri, Unit>) {
        getPageFragment()?.registerUriCallback { uri ->
            if (uri != null) path.invoke(uri)
        }
    }

    private fun getHostActivity(): ComponentActivity? {
        return getPageFragment()?.activity
    }

    /**
     * The editor's switch state directly turns touch handling on or off.
     */
    private fun onSwitchChanged(boolean: Boolean) {
        setTouchEnabled(boolean)
    }

    private fun resetDialogFlag(dialog: CommonDialog) {
        dialogShowing = false
    }

    private fun onShowLimitDialog() {
        showNumLimitDialog()
    }

    /**
     * The guard flag makes repeated limit callbacks show a single dialog. Its message joins the
     * two limit strings on separate lines in black text.
     */
    private fun showNumLimitDialog() {
        if (dialogShowing) {
            return
        }
        dialogShowing = true
        getPageFragment()?.let { host ->
            val dialogBuilder = DialogBuildFactory(host.requireActivity(), host)
                .newTextDialogBuilder()
                .setTitleRes(com.ralbenex.commont.R.string.dialog_tip)
                .setConfirmButtonRes(com.ralbenex.commont.R.string.dialog_confirm)
                .setActionTextAndColor(
                    String.format(
                        "%s\n%s",
                        StringResolver2.resolve(R.string.sticker_num_limit),
                        StringResolver2.resolve(R.string.sticker_num_limit_two)
                    ),
                    Color.BLACK
                )

            dialogBuilder.build().apply {
                // Outside taps do not close the dialog; its dismiss callback resets dialogShowing.
                getDialog().setCanceledOnTouchOutside(false)
                setOnDismiss {
                    resetDialogFlag(it)
                }.bindVisibility(true).showDialog()
            }
        }
    }

    @Composable
    override fun ControllerContent(index: Int) {
        // The panel receives the shared editor, a picker hook routed through requestPickedUri, the
        // limit dialog and the possibly null presenter.
        StickersUI(
            Modifier,
            stickers,
            {
                requestPickedUri(it)
            },
            ::showNumLimitDialog,
            presenter,
            index
        )
    }


    override fun getTitle(): String {
        return "贴纸"
    }

    /**
     * For ACTION_DOWN, or a null event as the submit paths pass, this is true only when the
     * session reports canAddNow(). A missing session yields false, and so does every other action.
     */
    fun interceptTouch(event: MotionEvent?): Boolean {
        if (event == null || event.actionMasked == MotionEvent.ACTION_DOWN) {
            if (getCurrentSession()?.canAddNow() != true) {
                Logger3.w { "touch  intercept false" }
                return false
            }
            Logger3.w { "touch  intercept" }
            return true
        }
        return false
    }

    /**
     * An intercepted down closes the popup and returns false without reaching the base handler.
     */
    override fun onPrimaryTouched(view: View, event: MotionEvent): Boolean {
        if (interceptTouch(event)) {
            dismissPopup()
            return false
        }
        return super.onPrimaryTouched(view, event)
    }

    /**
     * The click does nothing while interceptTouch(null) holds.
     */
    override fun onSubmitClick(view: View) {
        if (interceptTouch(null)) {
            return
        }
        super.onSubmitClick(view)
    }

    /**
     * Touch is refused while animating, while disabled, or when interceptTouch holds. Each refusal
     * clears the intercept state before returning false.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isAnimating() || !isTouchEnabled()) {
            Logger3.w3("touch  intercept isAnimateRunning:${isAnimating()},touchEnabled:${isTouchEnabled()}")
            setInterceptState(false)
            return false
        }
        if (interceptTouch(event)) {
            Logger3.w3("touch  intercept")
            setInterceptState(false)
            return false
        }
        return super.onTouchEvent(event)
    }

    fun getLayerIndex(): Int {
        return 14
    }

    override fun isPointerInputEnabled(): Boolean {
        return true
    }

    /**
     * Passes the session's paid flag on as the VIP requirement before cancelling.
     */
    fun onDismiss() {
        getCurrentSession()?.let { setNeedVip(it.isPaid()) }
        onCancel()
    }

    fun isInteractive(): Boolean {
        return true
    }

    fun isDismissible(): Boolean {
        return true
    }


    fun isAnimatedFocus(): Boolean {
        return false
    }

    /**
     * Returns early when locked, on a fast repeat click, or when interceptTouch(null) holds.
     * Otherwise it marks the click; if a session exists, super.submit runs only from the
     * paid-access callback, whose arguments are ignored.
     */
    override fun submit() {
        Logger3.e3("submit")
        if (isLocked() || BaseActivity.isFastClick()) {
            Logger3.w3("submit isLock", getMode(), computeMode(), isLocked())
            return
        }
        if (interceptTouch(null)) {
            Logger3.w3("submit interceptTouch")
            return
        }

        BaseActivity.markClick()
        getCurrentSession()?.let {
            setNeedVip(it.isPaid())
            // The host activity is passed as a function reference, so it is looked up when needed
            // and is null without a page fragment.
            it.requestPaidAccess(
                ::getHostActivity
            ) { _, _ ->
                super.submit()
            }
            return
        }
        super.submit()
    }
}

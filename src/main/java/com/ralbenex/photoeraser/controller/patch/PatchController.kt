/*
 * Drives a patch tool. It builds one PhotoEditor session over the draw proxy view's current
 * drawable, sends touches to it and connects a Compose panel (PatchUI) to its setters. While the
 * panel is composed, its PatchUiState is published in patchParams so onHostAttached can reapply
 * zoom and size. Disposing the panel detaches the editor and clears both cached fields. When the
 * editor is modified, submit shows a loader, replays the editor's undo history onto the HD image
 * through processOperations, and then calls the base submit.
 */
package com.ralbenex.photoeraser.controller.patch

import android.graphics.Rect
import android.view.MotionEvent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.photoeraser.controller.compose.ComposeController
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding
import com.ralbenex.photoeraser.stack.DrawRenderStack
import com.ralbenex.photoeraser.stack.ImageCacheManager
import kotlinx.coroutines.launch
import unnamed.AppFeatures
import unnamed.BaseSession
import unnamed.BlendPipeline
import unnamed.CacheBitmapResolver
import unnamed.CoroutineScopeWrap
import unnamed.DrawState
import unnamed.ImageWrapper
import unnamed.LogUtils
import unnamed.Operation
import unnamed.OrgDrawProxyView
import unnamed.PaintResources
import unnamed.PatchUI
import unnamed.PatchUiState
import unnamed.PhotoEditor
import unnamed.PhotoEraserController
import unnamed.RadialGradientPatch
import unnamed.SafeBundleWriter
import unnamed.WithNoRippleIndication

class PatchController(
    eraserController: PhotoEraserController,
    binding: FragmentPhotoEraserBinding,
    drawProxyView: OrgDrawProxyView
) : ComposeController(
    eraserController,
    binding,
    drawProxyView,
) {
    /**
     * Cached editor. It is built on the first getOrCreatePatchView call and nulled when the panel
     * is disposed, so the next call builds a fresh one from whatever drawable is current then.
     */
    private var patchView: PhotoEditor? = null
    /**
     * Non-null only while the panel is composed; while it is null, onHostAttached skips restoring
     * zoom and size.
     */
    private var patchParams: PatchUiState? = null


    /**
     * createSession and the panel's remember both go through here, so they share one instance as
     * long as patchView stays set.
     */
    fun getOrCreatePatchView(): PhotoEditor {
        var editor = patchView
        if (editor == null) {
            editor = PhotoEditor(
                getDrawProxyView(),
                context,
                getDrawProxyView().getCurrentDrawable()
            )
            patchView = editor
        }
        return editor
    }

    override fun getTitle(): String {
        return "克隆印章"
    }

    /**
     * Reads the base class's current session, not patchView, and yields null whenever that session
     * is not a PhotoEditor. In that case the callers below do nothing.
     */
    fun getPhotoEditor(): PhotoEditor? {
        return getCurrentSession() as? PhotoEditor
    }

    override fun onHide() {
        getPhotoEditor()?.hideEraser()
    }

    override fun onShow() {
        getPhotoEditor()?.showEraser()
    }

    /**
     * The session handed back is the same object the panel remembers.
     */
    override fun createSession(): BaseSession {
        invalidate()
        return getOrCreatePatchView()
    }

    override fun onHostAttached(layer: BaseSession?) {
        val editor = layer
        // Only a PhotoEditor layer is configured; saved UI state is reapplied only while the
        // controls are composed and patchParams is set. The handles are laid out on every attach:
        // on the first one the controls are not composed yet, and the handles would stay at 0, 0.
        if (editor is PhotoEditor) {
            setTouchRect(editor.getImageBounds())
            patchParams?.let {
                editor.setZoom(it.radiusState.value)
                editor.setSizeFactor(it.sizeState.value)
            }
            editor.onSizeChanged(this@PatchController.getWidth(), this@PatchController.getHeight())
        }
    }


    override fun onMeasure(i: Int, i1: Int, rect: Rect) {
        super.onMeasure(i, i1, rect)
        // Keeps the editor's image bounds matching the layout rect, which onHostAttached also
        // uses as the touch rect.
        getPhotoEditor()?.getImageBounds()?.set(rect)
    }


    override fun submit() {
        val editor = getPhotoEditor()
        // An absent or unmodified editor needs no HD replay, so the base submit runs at once and
        // no loader is shown.
        if (editor == null || !editor.isModified()) super.submit() else {
            MessageBus.INSTANCE.showLoad(null, true)
            lifecycleOwner.lifecycleScope.launch {

                // The iterator is taken before the HD load so the replay walks the items recorded
                // at apply time, oldest first (the history keeps the newest at its head).
                val listOps = editor.getDataSource().undoItems.descendingIterator()
                ImageCacheManager.getInstance()
                    .loadAndSaveHdAsync(getDrawProxyView()) { c ->
                        processOperations(editor, listOps, c)
                    }
                super@PatchController.submit()
            }.invokeOnCompletion {
                // invokeOnCompletion fires whether the coroutine finishes, fails or is cancelled,
                // so the loader is hidden in every case.
                onLaunchError(it)
            }
        }
    }


    // Replays the recorded operations on the HD image and stores the result as the new preview.
    private suspend fun processOperations(
        session: PhotoEditor,
        iterator: Iterator<DrawState>,
        scope: CoroutineScopeWrap
    ): DrawRenderStack.CacheBean? {

        // When the item in progress is a RadialGradientPatch, its key becomes the preview key;
        // otherwise the key is an empty string.
        val cacheItem = session.fetchState()

        val key =
            (cacheItem as? RadialGradientPatch)?.key ?: ""
        LogUtils.e3("previewKey:$key")


        // When isLargerThanImage reports false, no HD replay is done. The current item is cleared,
        // the editor's current bitmap is shown, and the CacheBean carries only the preview key.
        if (!ImageCacheManager.isLargerThanImage(getDrawProxyView())) {
            session.setCurrentItem(null)
            getDrawProxyView().setDrawable(session.getCurrentBitmap())
            return DrawRenderStack.CacheBean(key)
        }
        LogUtils.e3("needProcessHd")

        // A null HD image returns null before the session's current item is cleared, so that item
        // stays set.
        var imageWrapper: ImageWrapper? = scope.loadHdImage()
        if (imageWrapper == null) return null
        val context = PaintResources(context)
        // An empty PoissonMix slot is filled with the editor's pipeline. An existing value that is
        // not a BlendPipeline is reported through AppFeatures.
        if (context.cache.containsKey("PoissonMix")) {
            if (context.cache["PoissonMix"] !is BlendPipeline) {
                AppFeatures.reportException(
                    RuntimeException(
                        "key{PoissonMix} 重复了！ 需要的的是 ${BlendPipeline::class.java.canonicalName} ,发现的是 ${
                            context.cache["PoissonMix"]
                        }"
                    )
                )
                session.getPipeline()
            }
        } else {
            context.cache["PoissonMix"] = session.getPipeline()
        }
        // Each state draws onto the running image, and its output feeds the next one. Operation
        // items use the suspending draw and others the plain draw. For example, a history holding
        // C, B, A (newest first) is applied A, then B, then C.
        while (iterator.hasNext()) {
            val operate = iterator.next()
            LogUtils.e3("operate:$operate")
            imageWrapper = if (operate is Operation) operate.drawSuspend(
                context,
                imageWrapper!!
            ) else operate.draw(context, imageWrapper!!)
        }
        // The item still in progress is drawn last, on top of the replayed history, and is then
        // cleared from the session.
        val lastItem = session.fetchState()
        LogUtils.e3("=============", lastItem)
        imageWrapper = if (lastItem is Operation) lastItem.drawSuspend(
            context,
            imageWrapper!!
        ) else lastItem.draw(
            context,
            imageWrapper!!
        )
        session.setCurrentItem(null)



        // A null image or a missing cache key returns null, which skips both the preview store and
        // the drawable update.
        val key1 = CacheBitmapResolver.getCacheKey(imageWrapper ?: return null) ?: return null

        ImageCacheManager.getInstance().putPreview(key1, imageWrapper)

        getDrawProxyView().setDrawable(session.getCurrentBitmap())
        // Carries the new HD preview key alongside the earlier preview key.
        return DrawRenderStack.CacheBean(
            key1,
            key
        )
    }


    /**
     * The editor gets the event first; if it does not handle it, or there is no editor, the base
     * handling runs.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val eraserBrush = getPhotoEditor()
        if (eraserBrush == null || !eraserBrush.handleTouch(event)) {
            return super.onTouchEvent(event)
        }
        return true
    }

    private fun onLaunchError(e: Throwable?) {
        MessageBus.INSTANCE.hideLoad()
    }

    override fun onResume() {
        super.onResume()
        getDrawProxyView().updateDrawSize()
    }

    @Composable
    override fun ControllerContent(i: Int) {
        WithNoRippleIndication {
            controllerContent(i)
        }
    }


    @Composable
    private fun controllerContent(i: Int) {

        // This state survives recomposition and keys the DisposableEffect below, so patchParams is
        // set once each time the panel enters composition.
        val remember = remember {
            PatchUiState()
        }

        // Remembered once, so clearing patchView in onDispose cannot swap the editor while this
        // composition lives.
        val rememberPatch = remember { getOrCreatePatchView() }

        val remember1 = rememberPatch.getEditingState().value

        // The callbacks are remembered against the controller and editor, so PatchUI keeps
        // receiving the same lambdas. The switch maps to setEditing, the two sliders to setZoom
        // and setSizeFactor, clear and reset to showHandles and hideHandles, and apply to
        // applyPatch.
        PatchUI(remember, i, remember1, remember(rememberPatch) {
            {
                setPatchFlag(rememberPatch, it)
            }
        }, remember(this, rememberPatch) {
            {
                updateBrushOpacity(rememberPatch, this, it)
            }
        }, remember(this, rememberPatch) {
            {
                updateBrushSize(rememberPatch, this, it)
            }
        }, remember(rememberPatch) {
            {
                clearPatch(rememberPatch)
            }
        }, remember(rememberPatch) {
            {
                resetPatch(rememberPatch)
            }
        }, remember(this) {
            {
                applyPatch()
            }
        })



        // Passes the UI state to loadItem, once for each editor instance.
        LaunchedEffect(rememberPatch) {
            rememberPatch.loadItem(remember)
        }

        // Publishes the UI state so onHostAttached can restore zoom and size; disposal drops both
        // the state and the cached editor.
        DisposableEffect(remember) {
            patchParams = remember

            onDispose {
                rememberPatch.onDetach()
                patchParams = null
                patchView = null
            }
        }
    }

    private fun applyPatch() {
        // With no PhotoEditor session the transform is skipped, but the view is still invalidated
        // and the loader hidden.
        lifecycleOwner.lifecycleScope.launch {
            MessageBus.INSTANCE.showLoad(null, false)
            getPhotoEditor()?.let { editor ->

                try {
                    editor.applyTransform(getDrawProxyView().getDrawMatrix())
                } catch (e: Exception) {
                    // Dev mode rethrows, so the hideLoad below is skipped; otherwise the
                    // exception is only logged and loading is still hidden.
                    if (AppFeatures.isDevMode()) {
                        LogUtils.e3("test_e")
                        throw e
                    } else {
                        SafeBundleWriter.INSTANCE.logException(e)
                    }
                }
            }
            invalidate()
            MessageBus.INSTANCE.hideLoad()
        }
    }

    /**
     * Changes the size factor, then invalidates the passed controller so the change is redrawn at
     * once.
     */
    private fun updateBrushSize(editor: PhotoEditor, controller: PatchController, f: Float) {

        editor.setSizeFactor(f)
        controller.invalidate()
    }

    /**
     * Forwards the slider value to setZoom, then invalidates the passed controller so the change
     * is redrawn.
     */
    private fun updateBrushOpacity(editor: PhotoEditor, controller: PatchController, f: Float) {
        editor.setZoom(f)
        controller.invalidate()
    }

    /**
     * Only forwards the flag; unlike the slider handlers, it does not invalidate.
     */
    private fun setPatchFlag(editor: PhotoEditor, it: Boolean) {

        editor.setEditing(it)
    }

    /**
     * Only calls showHandles; the image itself is left untouched.
     */
    private fun clearPatch(editor: PhotoEditor) {
        editor.showHandles()
    }

    /**
     * Only calls hideHandles; the image itself is left untouched.
     */
    private fun resetPatch(editor: PhotoEditor) {
        editor.hideHandles()
    }
}

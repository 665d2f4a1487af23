/*
 * Runs an art-effect editing tool inside the photo eraser screen, with Compose content and two
 * vertical seek bars. It creates one ArtEffectState and one ArtEffectLayer on first use, and
 * reuses them until onRelease. Choices from the state's selection flow are applied to the layer,
 * and confirm is enabled only when the layer has a base image. Slider actions flow two ways: the
 * state's lazyState stream drives the layer and the seek bars, and seek-bar callbacks push packed
 * SliderAction values back into lazyState. On submit, the effect image is cached and set on the
 * draw view before the base confirm runs.
 */
package com.ralbenex.photoeraser.controller.arteffect

import android.graphics.RectF
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.commont.widget.seekbar.VerticalSeekBar
import com.ralbenex.photoeraser.controller.compose.ComposeController
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding
import com.ralbenex.photoeraser.stack.DrawRenderStack
import com.ralbenex.photoeraser.stack.ImageCacheManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ArtEffectLayer
import unnamed.ArtEffectPager
import unnamed.BaseSession
import unnamed.CollectionSelectionState
import unnamed.CacheBitmapResolver
import unnamed.LogUtils2
import unnamed.OrgDrawProxyView
import unnamed.PhotoEraserController
import unnamed.SliderAction
import com.ralbenex.photoeraser.searchmaterial.FilterMaterialSource

class ArtEffectController(
    bridge: PhotoEraserController,
    binding: FragmentPhotoEraserBinding,
    drawProxyView: OrgDrawProxyView
) : ComposeController(bridge, binding, drawProxyView), VerticalSeekBar.OnVerticalSeekBarChangeListener {

    private var collectionEngine: ArtEffectState? = null
    private var effectLayer: ArtEffectLayer? = null

    /**
     * Returns the cached state, or builds it from the context, the draw proxy view and the
     * material source parsed from searchMaterial. Every later call returns that same instance
     * until onRelease sets the field to null.
     */
    private fun uidOf(): ArtEffectState {
        return collectionEngine ?: ArtEffectState(context, getDrawProxyView(), FilterMaterialSource.fromParcelable(searchMaterial)).also { collectionEngine = it }
    }

    /**
     * Lazily builds the layer on the same draw proxy view, so the session returned by
     * createSession and the layer used in submit are the same object.
     */
    private fun sourceOf(): ArtEffectLayer {
        return effectLayer ?: ArtEffectLayer(getDrawProxyView()).also { effectLayer = it }
    }

    @Composable
    override fun ControllerContent(height: Int) {

        ArtEffectPager(uidOf(), height)

        // The effect is keyed on the state instance, so it restarts only after onRelease has
        // replaced the state. The collect call suspends for as long as this content stays in
        // composition.
        LaunchedEffect(uidOf()) {
            uidOf().selectedItemFlow.collect { selection ->
                sourceOf().applyEffect(uidOf(), uidOf().artEffectRenderer, selection)
                withContext(Dispatchers.Main) {
                    setConfirmEnabled(sourceOf().hasBaseImage())
                }
            }
        }

        // Listening starts in a coroutine of its own, so it runs alongside the collector below
        // instead of waiting on it.
        LaunchedEffect(uidOf()) {
            uidOf().lazyState.startListening()
        }

        LaunchedEffect(uidOf()) {
            uidOf().lazyState.collect { action ->
                sourceOf().applySpeed(action.packedValue)
                withContext(Dispatchers.Main) {
                    if (action.type == 7 && rootBinding.leftSeekBar.isVisible) {
                        rootBinding.leftSeekBar.setProgress(action.value, false)
                    } else if (action.type == 8 && rootBinding.rightSeekBar.isVisible) {
                        rootBinding.rightSeekBar.setProgress(action.value, false)
                    }
                }
            }
        }

        val scope = rememberCoroutineScope()

        // Runs after each successful recomposition, so the state always holds this composition's
        // scope and the layer is relinked to the current state.
        SideEffect {
            uidOf().coroutineScope = scope
            sourceOf().setEffectState(uidOf())
        }

        // The sliders appear only for a selection that has both its start and end enabled.
        LeftAndRightSlider(uidOf().selectedItem)
    }

    /** The layer is the tool's session: the page draws the image through it. */
    override fun createSession(): BaseSession {
        return sourceOf()
    }

    override fun submit() {
        // The save path runs only when the layer exists and has a base image. Otherwise control
        // goes straight to the base submit at the end of the method.
        effectLayer?.takeIf {
            it.hasBaseImage()
        }?.let { layer ->
            MessageBus.INSTANCE.showLoad(null, true)
            lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                try {
                ImageCacheManager.getInstance().loadAndSaveHdAsync(getDrawProxyView()) {
                    val source = layer.prepareSourceImage() ?: return@loadAndSaveHdAsync null
                    val previewKey = CacheBitmapResolver.getCacheKey(source) ?: return@loadAndSaveHdAsync null
                    val hdKey = if (ImageCacheManager.isLargerThanImage(getDrawProxyView())) {//查看是否需要缓存HDKey
                        // A failure while building the HD image gives a null hdKey, so the save
                        // falls back to a result with only the preview key.
                        try {
                            val effectImage = layer.prepareSourceImage(it.loadHdImage())
                            val key = if (effectImage != null) CacheBitmapResolver.getCacheKey(effectImage) else null
                            if (effectImage != null && key != null) {
                                ImageCacheManager.getInstance().putPreview(key, effectImage)
                            }
                            key
                        } catch (e: Throwable) {
                            null
                        }
                    } else {
                        null
                    }
                    withContext(Dispatchers.Main) {
                        getDrawProxyView().setDrawable(source)
                    }
                    LogUtils2.debug("hdKey:$hdKey previewKey:${previewKey}", ImageCacheManager.getInstance().getDiskCache().get(previewKey), ImageCacheManager.getInstance().getDiskCache().get(hdKey ?: ""))
                    // For example, with hdKey "h1" and previewKey "p1" the result holds both keys.
                    // If hdKey is null or empty, it holds only "p1".
                    if (!hdKey.isNullOrEmpty()) {
                        DrawRenderStack.CacheBean(hdKey, previewKey)
                    } else {
                        DrawRenderStack.CacheBean(previewKey)
                    }
                }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    // The save failed; the confirm below still runs and the loading indicator is hidden.
                }
                // The view is invalidated and the base confirm runs on the main thread, after
                // loadAndSaveHdAsync returns or fails. hideLoad pairs with the showLoad above.
                withContext(Dispatchers.Main) {
                    invalidate()
                    super.submit()
                    MessageBus.INSTANCE.hideLoad()
                }
            }
        } ?: run {
            super.submit()
        }
    }

    fun onApply() {
        // Nothing to do for this controller.
    }

    override fun onRelease() {
        super.onRelease()
        // The state is released after the base cleanup. Both fields are cleared so the lazy
        // getters build fresh objects next time.
        collectionEngine?.release()
        collectionEngine = null
        effectLayer = null
    }

    override fun adjustBounds(bounds: RectF) {
        val state = collectionEngine
        // With a content bottom of 1800 and a panel height of 600, bounds.bottom becomes 1200. If
        // there is no content view, the panel height is subtracted from the current bottom
        // instead.
        if (state != null && state.panelHeight() > 0.0f) {
            bounds.bottom = (getContentView()?.bottom?.toFloat() ?: bounds.bottom) - state.panelHeight()
        }
        super.adjustBounds(bounds)
    }

    override fun getTitle(): String {
        return "艺术效果"
    }

    @Composable
    fun LeftAndRightSlider(selection: CollectionSelectionState?) {

        if (selection == null) return
        if (!selection.isStartEnabled || !selection.isEndEnabled) return

        // Keyed on the selection, so a new selection first disposes the old setup and then
        // configures the bars again. Disposal also runs when an early return removes this effect
        // from composition, which hides the bars and detaches the listeners.
        DisposableEffect(selection) {
            val left = rootBinding.leftSeekBar
            val right = rootBinding.rightSeekBar
            left.visibility = View.VISIBLE
            right.visibility = View.VISIBLE
            left.setRange(0.0f, selection.startMax)
            right.setRange(0.0f, selection.endMax)
            left.setProgress(selection.startValue, false)
            right.setProgress(selection.endValue, false)
            left.setOnVerticalSeekBarChangeListener(this@ArtEffectController)
            right.setOnVerticalSeekBarChangeListener(this@ArtEffectController)
            onDispose {
                left.setOnVerticalSeekBarChangeListener(null)
                right.setOnVerticalSeekBarChangeListener(null)
                left.visibility = View.GONE
                right.visibility = View.GONE
            }
        }
    }

    override fun onViewCreated() {
        // Enabled only when a layer exists and has a base image. A null layer leaves the button
        // disabled.
        bindingHolder.toggleButton().isEnabled = effectLayer?.hasBaseImage() == true
        super.onViewCreated()
    }

    /**
     * Together the three callbacks map the left bar to 1, 2 and 3 (start, change and stop) and any
     * other bar to 4, 5 and 6.
     */
    override fun onStopTrackingTouch(bar: VerticalSeekBar) {
        uidOf().lazyState.onRevisionChanged(SliderAction(indexOfLeftEnd(bar), bar.progress).packedValue)
    }

    override fun onStartTrackingTouch(bar: VerticalSeekBar) {
        uidOf().lazyState.onRevisionChanged(SliderAction(indexOfRight(bar), bar.progress).packedValue)
    }

    override fun onProgressChanged(bar: VerticalSeekBar, progress: Float, fromUser: Boolean) {
        // Only user drags are forwarded. Progress set from code is ignored here.
        if (fromUser) {
            uidOf().lazyState.onRevisionChanged(SliderAction(indexOfLeft(bar), progress).packedValue)
        }
    }

    private fun indexOfLeft(bar: VerticalSeekBar): Int {
        // Any bar whose id differs from the left bar's id counts as the right bar.
        return if (bar.id == rootBinding.leftSeekBar.id) 2 else 5
    }

    private fun indexOfLeftEnd(bar: VerticalSeekBar): Int {
        return if (bar.id == rootBinding.leftSeekBar.id) 3 else 6
    }

    private fun indexOfRight(bar: VerticalSeekBar): Int {
        return if (bar.id == rootBinding.leftSeekBar.id) 1 else 4
    }
}

/*
 * Runs the quick-delete tool inside the compose controller framework. A PhotoEraserView session is
 * built on the lifecycle scope, and an EffectEraseController is created by the composable.
 * attachSession binds the two when either side appears, once the other already exists. submit
 * renders pending session changes on a coroutine, adding a high-resolution pass when needed,
 * before calling the parent submit; with nothing pending it calls the parent submit at once.
 */
package com.ralbenex.photoeraser.controller.quickdelete

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.photoeraser.controller.compose.ComposeController
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding
import com.ralbenex.photoeraser.stack.DrawRenderStack
import com.ralbenex.photoeraser.stack.ImageCacheManager
import kotlinx.coroutines.launch
import unnamed.CacheBitmapResolver
import unnamed.EffectEraseController
import unnamed.Logger3
import unnamed.OrgDrawProxyView
import unnamed.PhotoEraserController
import unnamed.PhotoEraserView
import unnamed.QuickDelete
import unnamed.WithNoRippleIndication

class QuickDeleteComposeController(eraserController: PhotoEraserController, binding: FragmentPhotoEraserBinding, drawProxyView: OrgDrawProxyView) :
    ComposeController(eraserController, binding, drawProxyView) {
    /**
     * Set and cleared by the second DisposableEffect in ControllerContent, so it is null whenever
     * no composition is active, and attachSession then skips binding.
     */
    private var model: EffectEraseController? = null

    init {
        setupController()
    }

    override fun getCurrentSession(): PhotoEraserView? {
        return super.getCurrentSession() as? PhotoEraserView
    }

    override fun createSession(): PhotoEraserView {
        val session = PhotoEraserView(getDrawProxyView(), lifecycleOwner.lifecycleScope)
        // Binds at once if the composable already published its model; otherwise the composable's
        // effect binds this session later.
        attachSession(session = session)
        return session
    }

    @Composable
    override fun ControllerContent(i: Int) {
        WithNoRippleIndication{
            val context = LocalContext.current
            val scope = rememberCoroutineScope()
            // remember keeps one EffectEraseController across recompositions; a new one is made
            // only when this content enters composition again.
            val model = remember {
                EffectEraseController(context, getDrawProxyView(), getPageFragment())
            }
            // The scope from rememberCoroutineScope is cancelled when the content leaves
            // composition, so it is cleared from the model on dispose.
            DisposableEffect(model) {
                model.scope = scope
                onDispose {
                    model.scope = null
                }
            }
            QuickDelete(
                mode = i,
                manager = model.session,
                isSelected = model.isEnabled,
                onClick = { model.isEnabled = !model.isEnabled },
                onDelete = { if(!BaseActivity.isFastClick()){model.nextEffect()} },
                onSelect = model::selectEffect,
                sliderState = model.sliderConfig,
                effectMode = model.selectedIndex,
                isLocked = { model.isSwitchGuideShowing },
                onRelease = model::dismissSwitchGuide,
                isDisabled = { model.isProcessing },
                smearState = model.previewController
            )
            // Publishes the model to the field and binds it to the current session, which covers
            // the case where createSession ran before composition.
            DisposableEffect(model) {
                this@QuickDeleteComposeController.model = model
                attachSession(effect = model)
                onDispose {
                    this@QuickDeleteComposeController.model = null
                }
            }
        }
    }

    override fun getTitle(): String {
        return "快速修复"
    }

    override fun onPause() {
    }

    override fun submit() {
        val session = getCurrentSession()
        val drawable = getDrawProxyView().getCurrentDrawable()

        Logger3.log("test_", session?.hasPendingChanges())
        // Needs both pending changes and a drawable; if either is missing, no loading overlay is
        // shown and the parent submit runs directly below.
        if (session?.hasPendingChanges() == true && drawable != null) {
            MessageBus.INSTANCE.showLoad(null, true)
            // invokeOnCompletion hides the overlay however the coroutine ends, including failure
            // or cancellation.
            lifecycleOwner.lifecycleScope.launch {

                // 先渲染当前图；存在缓存时再渲染高清图并写入预览缓存
                ImageCacheManager.getInstance().loadAndSaveHdAsync(getDrawProxyView()) {
                    // Renders onto a copy of the displayed drawable; any null result along the way
                    // ends the lambda with null.
                    val first = session.renderLayer(drawable.copy()) ?: return@loadAndSaveHdAsync null
                    val key = CacheBitmapResolver.getCacheKey(first) ?: return@loadAndSaveHdAsync null

                    // When isLargerThanImage is false, only the preview-size render is shown and
                    // cached under its single key.
                    if (!ImageCacheManager.isLargerThanImage(getDrawProxyView())) {
                        getDrawProxyView().setDrawable(first)
                        return@loadAndSaveHdAsync DrawRenderStack.CacheBean(key)
                    }

                    // Otherwise the high-resolution image is rendered with the same layer and
                    // stored as a preview under its own key. The CacheBean then carries the
                    // high-resolution key followed by the preview key.
                    val hd = it.loadHdImage() ?: return@loadAndSaveHdAsync null
                    val hdRendered = session.renderLayer(hd) ?: return@loadAndSaveHdAsync null
                    val hdKey = CacheBitmapResolver.getCacheKey(hdRendered) ?: return@loadAndSaveHdAsync null
                    ImageCacheManager.getInstance().putPreview(hdKey, hdRendered)

                    getDrawProxyView().setDrawable(first)
                    DrawRenderStack.CacheBean(hdKey, key)
                }
                // Reached after loadAndSaveHdAsync returns, including when the lambda gave null.
                super.submit()
            }.invokeOnCompletion {
                MessageBus.INSTANCE.hideLoad()
            }
            // Return here so super.submit runs once, inside the coroutine after rendering, not
            // also below.
            return
        }

        super.submit()
    }

    /**
     * The defaults let each caller pass only the side it holds; binding happens only when both
     * sides are non-null.
     */
    fun attachSession(effect: EffectEraseController? = model, session: PhotoEraserView? = getCurrentSession()) {
        if (effect != null && session != null) {
            session.bindStack(effect)
        }
    }
}

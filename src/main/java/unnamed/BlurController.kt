package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.photoeraser.controller.compose.ComposeController
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding
import com.ralbenex.photoeraser.stack.DrawRenderStack
import com.ralbenex.photoeraser.stack.ImageCacheManager
import kotlinx.coroutines.launch

class BlurController(
    controllerHost: PhotoEraserController,
    binding: FragmentPhotoEraserBinding,
    view: OrgDrawProxyView
): ComposeController(controllerHost, binding, view) {
    /**
     * The slider state is assigned from rememberBlurState and the brush layer from
     * createController. onConnect binds the two.
     */
    private val connection by lazy {
        TwoSlotDispatcher<SliderState3, BlurBrushLayer>(::onConnect)
    }

    override fun onPause() {
        super.onPause()
        pauseController()
    }

    override fun onHostDetached(session: BaseSession?) {
        connection.reset()
    }

    override fun getTitle() = "模糊"

    @Composable
    override fun ControllerContent(i: Int) {
        val ns = rememberBlurState()
        Blur(
            modifier = Modifier.consumeOtherPointers(),
            ns,
            i
        )
    }

    override fun createSession(): BlurBrushLayer {
        return connection.b(BlurBrushLayer(getDrawProxyView(), lifecycleOwner))
    }

    fun getController(): BlurBrushLayer? {
        return getCurrentSession() as? BlurBrushLayer
    }

    override fun shouldApplyBackground(i: Int) = true

    private fun onConnect(stateHost: SliderState3, controller: BlurBrushLayer) {
        controller.bindState(stateHost)
    }

    override fun submit() {
        val c = getController()
        val d = getDrawProxyView().getCurrentDrawable()
        // With no layer, no edits or no drawable, activation goes ahead at once, with no loading
        // step.
        if (c == null || !c.hasEdits() || d == null) {
            super.submit()
            return
        }

        // This is paired with hideLoad in invokeOnCompletion, which runs whether the job
        // completes, fails or is cancelled.
        MessageBus.INSTANCE.showLoad(null, true)
        lifecycleOwner.lifecycleScope.launch {
            ImageCacheManager.getInstance().loadAndSaveHdAsync(getDrawProxyView()) { scope ->
                val blurred = c.getResult(d.copy())
                    ?: return@loadAndSaveHdAsync null
                val s = CacheBitmapResolver.getCacheKey(blurred)
                    ?: return@loadAndSaveHdAsync null
                // When the full image is no larger than the one shown, the blurred image is shown and
                // recorded under one key.
                if (!ImageCacheManager.isLargerThanImage(getDrawProxyView())) {
                    getDrawProxyView().setDrawable(blurred)
                    return@loadAndSaveHdAsync DrawRenderStack.CacheBean(s)
                }
                // 原图更大时，对原图同样执行模糊并缓存
                val prev = scope.loadHdImage()
                    ?: return@loadAndSaveHdAsync null
                // Otherwise the blur is also applied to the full image. That result is
                // stored as a preview, and the bean carries both keys. Any null step ends the
                // block with null.
                val fullBlurred = c.getResult(prev)
                    ?: return@loadAndSaveHdAsync null
                val s2 = CacheBitmapResolver.getCacheKey(fullBlurred)
                    ?: return@loadAndSaveHdAsync null
                ImageCacheManager.getInstance().putPreview(s2, fullBlurred)
                getDrawProxyView().setDrawable(blurred)
                DrawRenderStack.CacheBean(s2, s)
            }
            // Activation runs only after the load block has finished, inside the coroutine.
            super.submit()
        }.invokeOnCompletion { MessageBus.INSTANCE.hideLoad() }
    }

    @Composable
    private fun rememberBlurState(): SliderState3 {
        // remember keeps this from assigning a new state on every recomposition.
        return remember {
            connection.a(SliderState3())
        }
    }
}

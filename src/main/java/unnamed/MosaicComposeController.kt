/*
 * Controls the mosaic editing step of the photo eraser screen. createSession builds a
 * StrokeLayerView, and rememberMosaicState builds a MosaicViewModel in composition. Both go
 * through a TwoSlotDispatcher created with onConnect, which binds the view to the model. On
 * submit, the drawn strokes are applied to a copy of the current image. When the image is larger
 * than what the view shows, the strokes are also applied to the HD image, and both cache keys are
 * recorded. The base class's submit then runs.
 */
package unnamed

import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.photoeraser.controller.compose.ComposeController
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding
import com.ralbenex.photoeraser.searchmaterial.MosaicMaterial
import com.ralbenex.photoeraser.stack.DrawRenderStack
import com.ralbenex.photoeraser.stack.ImageCacheManager
import kotlinx.coroutines.launch

class MosaicComposeController(
    photoEraserController: PhotoEraserController,
    binding: FragmentPhotoEraserBinding,
    drawProxyView: OrgDrawProxyView
) : ComposeController(photoEraserController, binding, drawProxyView) {

    /**
     * Created lazily, so the dispatcher does not exist until a session or model first needs it.
     */
    private val holderLazy = lazy { TwoSlotDispatcher<MosaicViewModel, StrokeLayerView>(::onConnect) }

    private val holder: TwoSlotDispatcher<MosaicViewModel, StrokeLayerView>
        get() = holderLazy.value


    /**
     * A held compare button is let go on every pause, not only when the controller is torn down.
     */
    override fun onPause() {
        super.onPause()
        release()
    }

    override fun onHostDetached(session: BaseSession?) {
        holder.reset()
    }

    override fun submit() {
        val TAG = "onSubmit"
        val proxy = getTouchProxy()
        val src = getDrawProxyView().getCurrentDrawable()
        Logger.e3(TAG, "proxy:$proxy,src:$src")

        // With no proxy, no strokes drawn or no source image there is nothing to apply, so submit goes
        // through the base class and the image is left untouched.
        if (proxy == null || !proxy.hasEraseTools() || src == null) {
            Logger.e(TAG, "proxy:$proxy,src:$src")
            super.submit()
            return
        }
        // hideLoad is tied to job completion, so the loading indicator also clears on failure or
        // cancellation.
        MessageBus.INSTANCE.showLoad(null, true)
        // The job is tied to the lifecycle owner's scope, so it is cancelled when that lifecycle
        // is destroyed; the completion handler still hides the loader.
        lifecycleOwner.lifecycleScope.launch {

            ImageCacheManager.getInstance().loadAndSaveHdAsync(getDrawProxyView()) {
                // Returning null from any step here means no CacheBean is produced, and the
                // drawable is not replaced.
                val newDrawable = proxy.getResult(src.copy()) ?: return@loadAndSaveHdAsync null
                val key = CacheBitmapResolver.getCacheKey(newDrawable) ?: return@loadAndSaveHdAsync null
                // For an image no larger than the view, the strokes are rendered once and a single
                // key is cached.
                if (!ImageCacheManager.isLargerThanImage(getDrawProxyView())) {
                    getDrawProxyView().setDrawable(newDrawable)
                    return@loadAndSaveHdAsync DrawRenderStack.CacheBean(key)
                }

                // For larger images the same strokes are rendered again onto the HD image. That
                // result is stored as a preview under its own key, and the CacheBean holds both
                // keys.
                val loadHd = it.loadHdImage() ?: return@loadAndSaveHdAsync null
                val prevNewDrawable = proxy.getResult(loadHd) ?: return@loadAndSaveHdAsync null
                val prevKey = CacheBitmapResolver.getCacheKey(prevNewDrawable) ?: return@loadAndSaveHdAsync null

                ImageCacheManager.getInstance().putPreview(prevKey, prevNewDrawable)
                getDrawProxyView().setDrawable(newDrawable)
                DrawRenderStack.CacheBean(prevKey, key)

            }

            // This runs inside the coroutine once loadAndSaveHdAsync returns, including when the
            // lambda produced null.
            super.submit()

        }.invokeOnCompletion {
            MessageBus.INSTANCE.hideLoad()
        }
    }

    @Composable
    override fun ControllerContent(i: Int) {
        val mosaicState = rememberMosaicState()
        Mosaic(Modifier.consumeOtherPointers(), mosaicState, i)
    }

    override fun getTitle(): String {
        return "马赛克"
    }


    override fun shouldApplyBackground(i: Int): Boolean {
        return true
    }

    /**
     * The confirm button follows the drawn strokes before the base class's first-bind step.
     */
    override fun onViewCreated() {
        // With no StrokeLayerView session, the confirm state is left as it was.
        getTouchProxy()?.let {
            setConfirmEnabled(it.hasEraseTools())
        }
        super.onViewCreated()
    }

    fun getTouchProxy(): StrokeLayerView? {
        // Returns null when there is no current session or the session is some other type.
        return getCurrentSession() as? StrokeLayerView
    }

    /**
     * Passed to the dispatcher as its callback; it binds the stroke view to the mosaic model.
     */
    private fun onConnect(mosaicState: MosaicViewModel, proxy: StrokeLayerView) {
        proxy.bindLayer(mosaicState)
    }

    override fun createSession(): StrokeLayerView {
        val newProxy = StrokeLayerView(getDrawProxyView(), lifecycleOwner)
        return holder.b(newProxy)
    }

    @Composable
    fun rememberMosaicState(): MosaicViewModel {
        // remember has no keys, so the stroke range is fixed from the image present at first
        // composition and is not recomputed if the image changes.
        return remember {

            val src = getDrawProxyView().getCurrentDrawable()
            val defaultStrokeRadius = when (src == null) {
                // Without a source image the range collapses to the single value 1.1.
                true -> 1.1f..1.1f
                else -> {
                    val mosaicSize = 30
                    // This is the larger of width and height.
                    val imageMinSize = src.width.coerceAtLeast(src.height)
                    // Integer math truncates. Example: 4000 px gives 60 and then 75, so the range
                    // is 1.1..75. 100 px gives 1 and then 1.25. 50 px gives 0, which falls back to
                    // 1.1..10.
                    val maxSize = mosaicSize * imageMinSize / 2000
                    val actualSize = maxSize / 0.8f
                    if (actualSize > 1.1f) 1.1f..actualSize else 1.1f..10f
                }
            }

            holder.a(
                // The material the page was opened with from search is selected first.
                MosaicViewModel(context, defaultStrokeRadius, searchMaterial as? MosaicMaterial)
            )

        }
    }
}

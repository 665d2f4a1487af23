/*
 * Watermark editing mode for the photo eraser: a controller that supplies a WatermarkTouchDraw as
 * its session, hosts a Compose panel bound to that session, and sends touches to the watermarks
 * before the canvas. On attach it snapshots the canvas draw matrix and restores it when the view
 * is destroyed, unless submit has already cleared the snapshot. On submit, it shows a loading
 * indicator, renders the watermarks into the current image and, in one branch, into an HD
 * snapshot. It then hands cache keys back and calls the base submit. The touchDraw field is
 * created lazily and shared by createSession, onShow and the Compose effect.
 */
package com.ralbenex.photoeraser.controller.watermark

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.view.MotionEvent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.core.util.TypedValueCompat
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.photoeraser.controller.compose.ComposeController
import com.ralbenex.photoeraser.controller.watermark.ui.WatermarkMain
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding
import com.ralbenex.photoeraser.stack.DrawRenderStack
import com.ralbenex.photoeraser.stack.ImageCacheManager
import kotlinx.coroutines.launch
import unnamed.BaseSession
import unnamed.CacheBitmapResolver
import unnamed.Config
import unnamed.ImageWrapper
import unnamed.Logger3
import unnamed.OrgDrawProxyView
import unnamed.PhotoEraserController
import unnamed.WatermarkState
import unnamed.WithNoRippleIndication

class WatermarkController(editor: PhotoEraserController, binding: FragmentPhotoEraserBinding, container: OrgDrawProxyView) : ComposeController(editor, binding, container) {

    companion object {
        /**
         * Upper limit, in dp, on the space left below the image bounds; see adjustBounds.
         */
        const val MAX_SHEET_HEIGHT_DP = 260f
    }

    /**
     * Filled on first use by getOrCreateTouchDraw and dropped in onDestroyView.
     */
    private var touchDraw: WatermarkTouchDraw? = null

    /**
     * Matrix to put back on exit; null means nothing is restored.
     */
    private var savedMatrix: Matrix? = null

    /*＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝*
     *                           Overrides                           *
     *＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝*/

    override fun getTitle(): String = "加水印"

    override fun createSession(): BaseSession = getOrCreateTouchDraw()

    override fun onHostAttached(session: BaseSession?) {
        // Copied with the Matrix constructor, so later edits to the live draw matrix do not change
        // the snapshot.
        savedMatrix = Matrix(getDrawProxyView().getDrawMatrix())
        super.onHostAttached(session)
    }

    override fun onPause() {
        touchDraw?.clearSelection()
    }

    override fun submit() {
        // Cleared first, so onDestroyView keeps the edited view instead of rolling the matrix
        // back.
        savedMatrix = null
        val touchDraw = getTouchDrawOrNull()
        val drawable = getDrawProxyView().getCurrentDrawable()

        if (touchDraw == null || drawable == null) {
            super.submit()
            return 
        }

        // With no watermarks there is nothing to render, so the plain base submit runs.
        if (!touchDraw.hasWatermarks()) {
            super.submit()
            return
        }

        MessageBus.INSTANCE.showLoad(null, true)
        touchDraw.clearSelection()
        
        // super.submit runs inside the coroutine, only after loadAndSaveHdAsync returns. The
        // loading indicator is hidden on completion, including failure or cancellation.
        lifecycleOwner.lifecycleScope.launch {
            ImageCacheManager.getInstance().loadAndSaveHdAsync(getDrawProxyView()) { session ->
                val copied = ImageCacheManager.isLargerThanImage(getDrawProxyView())
                val wrapper = if (copied) {
                    touchDraw.renderToBitmap(drawable.copy())
                } else {
                    // The export size comes from the drawable, the original size and the 0.36f
                    // factor, and the bitmap is scaled to it with filtering.
                    val exportSize = touchDraw.computeExportSize(drawable, Config.DefaultDispatcher.originalSize(), 0.36f)
                    Logger3.e(exportSize, drawable)
                    touchDraw.renderToBitmap(
                        ImageWrapper.fromBitmap(Bitmap.createScaledBitmap(drawable.bitmap, exportSize.width, exportSize.height, true))
                    )
                }
                Logger3.e(drawable, wrapper)

                // Each failing step returns null from the block instead of a CacheBean.
                if (wrapper == null) {
                    return@loadAndSaveHdAsync null
                }

                val previewKey = CacheBitmapResolver.getCacheKey(wrapper) ?: return@loadAndSaveHdAsync null
                // Preview-only branch: the view shows the rendered bitmap and the bean carries
                // only the preview key.
                if (!copied) {
                    getDrawProxyView().setDrawable(wrapper)
                    return@loadAndSaveHdAsync DrawRenderStack.CacheBean(previewKey)
                }

                // HD branch: the watermarks are rendered a second time onto the loaded HD image,
                // which is stored under its own key. The bean then carries both the HD and preview
                // keys.
                val hdSnapshot = session.loadHdImage() ?: return@loadAndSaveHdAsync null
                val hdResult = touchDraw.renderToBitmap(hdSnapshot) ?: return@loadAndSaveHdAsync null
                val hdKey = CacheBitmapResolver.getCacheKey(hdResult) ?: return@loadAndSaveHdAsync null
                ImageCacheManager.getInstance().putPreview(hdKey, hdResult)

                getDrawProxyView().setDrawable(wrapper)
                DrawRenderStack.CacheBean(hdKey, previewKey)
            }
            super.submit()
        }.invokeOnCompletion { MessageBus.INSTANCE.hideLoad() }
    }

    override val isToolbarVisible: Boolean
        get() = true

    override val isBottomSheet: Boolean
        get() = false

    override fun shouldApplyBackground(height: Int) = true

    /**
     * Caps the gap under the bounds. With the root bottom at 2000 px, bounds bottom at 1000 px and
     * 260 dp = 780 px, the gap of 1000 exceeds 780, so the bottom moves to 1220 and the gap
     * becomes exactly 780.
     */
    override fun adjustBounds(bounds: RectF) {
        val rootBinding = getBinding()?.root ?: return
        val bottomGap = rootBinding.bottom - bounds.bottom
        val maxSheetHeight = TypedValueCompat.dpToPx(MAX_SHEET_HEIGHT_DP, rootBinding.context.resources.displayMetrics)
        if (bottomGap > maxSheetHeight) {
            bounds.bottom += bottomGap - maxSheetHeight
        }
    }

    override fun onShow() {
        super.onShow()
        // The draw size is updated before the session refresh, so the refresh, run without
        // animation, works from the current size.
        getDrawProxyView().updateDrawSize()
        getOrCreateTouchDraw().refresh(true, animate = false)
        setDrawing(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        touchDraw = null
        // Restores the matrix captured on attach, unless submit has cleared it.
        savedMatrix?.let {
            getDrawProxyView().getDrawMatrix().set(it)
            getDrawProxyView().invalidate()
        }
        savedMatrix = null
    }

    /*＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝*
     *                          Compose UI                           *
     *＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝*/

    @Composable
    override fun ControllerContent(maxSheetHeight: Int) {
        WithNoRippleIndication {
            val context = LocalContext.current
            // The state survives recomposition, while prepareFontFlow runs on every recomposition.
            val state = remember { WatermarkState(context) }
            state.prepareFontFlow()

            WatermarkMain(state, maxSheetHeight)

            val coroutineScope = rememberCoroutineScope()
            // Keyed on state: the session is bound once per state and released when the effect
            // leaves composition.
            DisposableEffect(state) {
                getOrCreateTouchDraw().bindController(state, coroutineScope) { setDrawing(true) }
                onDispose {
                    getOrCreateTouchDraw().release()
                }
            }
        }
    }

    /** The watermarks take the touches first (icons, selecting, moving); the canvas the rest. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val session = getTouchDrawOrNull()
        if (session != null && session.onTouchConsumed(event)) return true
        return super.onTouchEvent(event)
    }

    /**
     * Reads the active session, so this is null whenever that session is absent or of another
     * type, even if touchDraw is set.
     */
    fun getTouchDrawOrNull(): WatermarkTouchDraw? = getCurrentSession() as? WatermarkTouchDraw

    private fun getOrCreateTouchDraw(): WatermarkTouchDraw {
        // Reuses the existing instance, so every caller shares one session.
        return touchDraw ?: WatermarkTouchDraw(getDrawProxyView(), context).also {
            touchDraw = it
        }
    }
}

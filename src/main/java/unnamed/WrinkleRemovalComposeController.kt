/*
 * Runs a brush-based retouching tool whose session paints a mask over the shared drawable proxy,
 * with a size slider that sets the brush stroke width. setupComposeContent shows the tutorial view
 * only when this tool's title is in the sticker list stored in the database, then sets the slider
 * to 25. Touches go to the current session before the base controller handles them. The slider
 * turns on preview while the user drags and turns it off on release. On confirm, the proxy is
 * pushed onto the operate stack, the painted result is rendered off the main thread, and the base
 * confirm runs last.
 */
package unnamed

import android.view.MotionEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.ralbenex.body.R
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.bodybeautify.controller.compose.BodyBeautifyController
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.tutorial.TutorialDetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WrinkleRemovalComposeController(binding: FragmentBodyBeautifyBinding, drawProxyView: OrgDrawProxyView, tagController: BodyTagController) :
    BodyBeautifyController(binding, drawProxyView, tagController) {

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        // The session is recycled after the base teardown has run.
        getCurrentSession()?.onRecycle()
    }

    override fun setupComposeContent() {
        super.setupComposeContent()

        // The database read runs on IO, and only the visibility change goes back to Main.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val database = TelsaTecDatabase.getDatabase(rootBinding.root.context)
            val stickerIds = database.getStickersIdDao().getAll().map { it.className }
            withContext(Dispatchers.Main) {
                // Each stored sticker's className is compared with the fixed title string; if none
                // matches, the tutorial view is hidden.
                val isFree = stickerIds.contains(getTitle())
                bindingHolder.getTutorialView()?.isVisible = isFree
            }
        }
        // The value is coerced into 1..100, so 25 stays 25. The editor may still be null here, so
        // onHostAttached applies the width again once a session attaches.
        sliderParams.coerceAndSetValue(25f)
        (editor as? BitmapMaskEditor)?.setStrokeWidth(sliderParams.value)
    }


    override fun onPause() {
        super.onPause()
    }

    override fun computeMode(): Int {
        // Any base result other than -1 is mapped to 1, so only -1 passes through unchanged.
        if (super.computeMode() == -1) {
            return -1
        }
        return 1
    }

    override fun confirm() {
        val editor = editor
        val currentDrawable = proxy.getCurrentDrawable()
        LogUtils.e("test_", editor?.canUndo())
        // Without an undoable stroke or a current drawable, there is nothing to bake in, so the
        // plain base confirm runs with no loading indicator.
        if (editor != null && editor.canUndo() && currentDrawable != null) {
            MessageBus.INSTANCE.showLoad(null, true)
            lifecycleOwner.lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    // After the push, the stack's current entry, if there is one, stores the
                    // editor's layer bitmap through HairEffect.
                    BeautifyOperateStack.getInstance().pushOperate(proxy)
                    BeautifyOperateStack.getInstance().current?.let {
                        it.operate = HairEffect().updateBitmap(editor.getLayerBitmap())
                    }
                    // The mask is applied to the result of currentDrawable.copy(), and the
                    // drawable is swapped in on Main.
                    val copy = editor.getResult(currentDrawable.copy())
                    withContext(Dispatchers.Main) {
                        proxy.setDrawable(copy)
                    }
                }
                // This runs only after the IO block returns, so the base confirm sees the new
                // drawable.
                super@WrinkleRemovalComposeController.confirm()
            }.apply {
                // invokeOnCompletion fires on success, failure or cancellation, so the loading
                // indicator is hidden in each case.
                invokeOnCompletion {
                    MessageBus.INSTANCE.hideLoad()
                }
            }




        } else {
            super.confirm()
        }
    }

    override fun showTutorial() {
        super.showTutorial()
        rootBinding.fragment?.let {
            val detailFragment = TutorialDetailFragment.newInstance(sign = getTitle())
            // The tutorial page opens only when a host fragment is present.
            it.start(detailFragment)
        }
    }


    /**
     * The value range and the track range are both 1..100, starting at 25.
     */
    val sliderParams by lazy {
        createSliderState(
            1f..100f, 1f..100f, 25f, 0f, thumbWidth = 16.dp, trackHeight = 3.dp, thumbHeight = 2.5.dp, enabled = true,
        )
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The brush editor paints with one finger; the canvas keeps its pinch.
        getCurrentSession()?.handleTouch(event)
        // The touch result always comes from the base handler, whatever the session does.
        return super.onTouchEvent(event)
    }

    /**
     * If the session is not a BitmapMaskEditor, this returns null, and every editor-dependent path
     * then does nothing.
     */
    override fun getCurrentSession(): BitmapMaskEditor? = super.getCurrentSession() as? BitmapMaskEditor

    val editor: BitmapMaskEditor?
        get() = getCurrentSession()


    override val layoutKey: Int
        get() = adaptiveSource.getLayoutKey()
    override fun getTitle(): String = "祛皱"

    fun getStubIdOffset(): Int = 0

    fun isSupported(): Boolean {
        return true
    }

    override fun createSession(): BitmapMaskEditor {
        return GpuFilterLayer(proxy, this.lifecycleOwner)
    }

    override fun onHostAttached(layer: BaseSession?) {
        super.onHostAttached(layer)
        (layer as? BitmapMaskEditor)?.let {
            it.setStrokeWidth(sliderParams.value)
            // The stroke width is set before the mask job starts, so the first stroke uses the
            // slider's size.
            it.startMaskJob()
        }
    }
    fun updateEnabledState() {
        val editor = editor
        val canUndo = editor != null && editor.canUndo()
        // The primary action is selected only when an editor exists and can undo.
        setPrimarySelected(canUndo)
    }


    @Composable
    override fun ControllerContent(contentDirection: Int) {

        // A contentDirection of 1 stretches the panel to full height; any other value leaves it at
        // content height.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(backgroundColor)
                .then(
                    if (contentDirection == 1) Modifier.fillMaxHeight()
                    else Modifier
                ),
            contentAlignment = Alignment.TopCenter
        ) {
            HorizontalTextSlider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(90.dp)
                    .background(Color(0xFAFFFFFF))
                    .padding(horizontal = 18.dp, vertical = 15.dp),
                label = stringResource(R.string.size),
                sliderState = sliderParams,
                onValueChange = { slider, value, end ->
                    if (end) {
                        (editor as? BitmapMaskEditor)?.setStrokeWidth(value)
                        (editor as? BitmapMaskEditor)?.preview = true
                        invalidate()
                        startSliderTracking()
                    }
                },
                onStart = {
                    if (!isDragActive) {
                        (editor as? BitmapMaskEditor)?.preview = true
                        invalidate()
                        startSliderTracking()
                    }
                },
                onEnd = { slider ->
                    (editor as? BitmapMaskEditor)?.setStrokeWidth(slider.getValue())
                    (editor as? BitmapMaskEditor)?.preview = false
                    invalidate()
                    stopSliderTracking()
                },
            )
        }
    }
}

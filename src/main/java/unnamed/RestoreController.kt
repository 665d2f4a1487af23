/*
 * Restores parts of the original photo with a brush held by a MaskLayerView session. The slider
 * sets the brush width, and the tip is shown, hidden and drawn with the controller's lifecycle.
 * extraProxy keeps the attached session as first and the current width as second, and is built
 * from extraFirst, which applies a width to a session. submit computes the restored preview inside
 * a coroutine and shows a loading overlay while it runs. For large images it also builds an HD
 * result and caches it next to the preview.
 */
package unnamed

import android.graphics.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.photoeraser.R
import com.ralbenex.photoeraser.controller.compose.ComposeController
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding
import com.ralbenex.photoeraser.stack.DrawRenderStack
import com.ralbenex.photoeraser.stack.ImageCacheManager
import kotlinx.coroutines.launch

/**
 * 恢复原图控制器
 */
class RestoreController(
    host: PhotoEraserController,
    binding: FragmentPhotoEraserBinding,
    view: OrgDrawProxyView
) : ComposeController(host, binding, view) {

    /**
     * Created on first use by attaching a balloon to this controller.
     */
    private val tipBuilder: BalloonBuilder by lazy {
        TooltipsKt.attachBalloon(this)
    }

    //创建了一个Tip结构
    private val restoreTip: Tip<TextDrawable>? by lazy {
        tipBuilder.newTip<TextDrawable>()
            .key("restore")
            .layout { tip: TextDrawable, totalWidth: Int, totalHeight: Int ->
                val space = DensityUtils2.dp2px(context, 8f)
                // Centres the tip horizontally and puts its top edge 8dp below the top. For
                // example, with space = 24px and a tip 40px tall, the centre y is 24 + 20 = 44, so
                // the top sits at 24.
                tip.centerAt(totalWidth / 2, space + tip.intrinsicHeight / 2)
            }
            .content {
                TooltipsKt.createDarkLabel(this@RestoreController, R.string.restore_tip)
            }
            .limit(1)
            .setShowLimit(1)
            .duration(5000L)
            .build()
    }

    /**
     * Built lazily so that extraFirst is bound to this instance.
     */
    private val extraProxy: BinaryFunctionCache<MaskLayerView, Float, Unit> by lazy {
        BinaryFunctionCache(this@RestoreController::extraFirst)
    }


    override fun onRelease() {
        // Drops the stored session and width when the controller is released.
        extraProxy.clearAll()
    }


    override fun onHostAttached(currentSession: BaseSession?) {

        // Only a MaskLayerView is stored and attached; any other session type leaves the stored
        // session unchanged.
        if (currentSession is MaskLayerView) {
            extraProxy.first = currentSession
            currentSession.attachToView()
        }
    }


    override fun submit() {

        val session = getCurrentSession()
        val bitmap = getDrawProxyView().getCurrentDrawable()
        // When there is no session, no edit or no drawable, submit goes straight to the base class
        // without a loading overlay or coroutine.
        if (session == null || !session.hasChanges() || bitmap == null) {
            super.submit()
            return
        }

        // The overlay is hidden in invokeOnCompletion, so it goes away whether the job completes,
        // fails or is cancelled.
        MessageBus.INSTANCE.showLoad(null, true)

        lifecycleOwner.lifecycleScope.launch {
            ImageCacheManager.getInstance().loadAndSaveHdAsync(
                getDrawProxyView()
            ) {
                restore(session, bitmap, it)
            }
            // Runs only after loadAndSaveHdAsync has returned, so the base submit sees the
            // restored drawable.
            super.submit()
        }.invokeOnCompletion {
            MessageBus.INSTANCE.hideLoad()
        }
    }


    override fun onHide() {
        super.onHide()
        restoreTip?.hide()

    }


    override fun onShow() {
        super.onShow()
        restoreTip?.show()

    }

    override fun onPause() {
        // Calls pauseController and does not call the base onPause.
        pauseController()
    }


    override fun createSession(): MaskLayerView {
        return MaskLayerView(
            getDrawProxyView(),
            lifecycleOwner
        )
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        restoreTip?.draw(canvas)
    }


    override fun shouldApplyBackground(index: Int): Boolean = true

    override fun getTitle(): String = "恢复原图"

    @Composable
    override fun ControllerContent(index: Int) {
        // remember builds the slider state once, and the same state is reused on later
        // recompositions. Its starting value is copied into extraProxy.second, so a width is
        // stored before the user first moves the slider.
        val state = remember {

            createSliderState(
                40f..300f,
                1f..100f,
            ).withLinearValue(25f).also {
                extraProxy.second = it.getValue()
            }
        }
        val title = stringResource(id = com.ralbenex.commont.R.string.label_photo_size)
        val paddingMod = Modifier
            .padding(start = 18.dp, top = 20.dp, end = 18.dp, bottom = 40.dp)
            .fillMaxWidth()
        // The session's touch point is shown only while the slider is dragged, and each change
        // triggers a redraw.
        HorizontalTextSlider(
            modifier = paddingMod,
            label = title,
            sliderState = state,
            onValueChange = { key, value, fromUser ->
                onSeekBarChange(key, value, fromUser)
            },
            onStart = {
                getCurrentSession()?.showTouchPoint = true
                invalidate()
            }, onEnd = {
                getCurrentSession()?.showTouchPoint = false
                invalidate()
            })
    }

    override fun getCurrentSession(): MaskLayerView? {
        // The safe cast returns null when the base session is not a MaskLayerView.
        return super.getCurrentSession() as? MaskLayerView
    }


    override fun onHostDetached(session: BaseSession?) {
        super.onHostDetached(session)
        // Clears the stored session and keeps the stored width.
        extraProxy.clearFirst()
    }

    private fun onSeekBarChange(
        state: SliderScope, value: Float, fromUser: Boolean
    ) {
        // The width is stored and also applied directly to the current session, if there is one.
        extraProxy.second = value
        getCurrentSession()?.setBrushWidth(value)
        invalidate()
    }

    private fun extraFirst(session: MaskLayerView, brushWidth: Float) {
        (session).let {
            it.setBrushWidth(brushWidth)
        }
    }

    private suspend fun restore(
        session: MaskLayerView,
        bitmap: ImageWrapper,
        scope: CoroutineScopeWrap
    ): DrawRenderStack.CacheBean? {

        // The session result is built from bitmap.copy(). If any step returns null, restore ends
        // with null.
        val bitmapWrap = session.getResult(bitmap.copy()) ?: return null
        val bitmapKey = CacheBitmapResolver.getCacheKey(bitmapWrap) ?: return null

        //判断是否当前是否是大图
        val isLager = ImageCacheManager.isLargerThanImage(getDrawProxyView())

        // For an image that is not large, the preview becomes the drawable and the bean holds only
        // its cache key.
        if (!isLager) {
            getDrawProxyView().setDrawable(bitmapWrap)
            val bean = DrawRenderStack.CacheBean(bitmapKey)
            return bean
        }

        //执行二次修复，获取HD版本
        val wrapper = scope.loadHdImage() ?: return null
        val hdWrapper = session.getResult(
            wrapper,
            ImageCacheManager.getInstance().createEditableImage(getDrawProxyView())
        ) ?: return null
        val cacheHdKey = CacheBitmapResolver.getCacheKey(hdWrapper) ?: return null
        ImageCacheManager.getInstance().putPreview(cacheHdKey, hdWrapper)
        getDrawProxyView().setDrawable(bitmapWrap)
        val stackBean = DrawRenderStack.CacheBean(
            hdKey = cacheHdKey,
            previewKey = bitmapKey,
        )
        return stackBean

    }
}

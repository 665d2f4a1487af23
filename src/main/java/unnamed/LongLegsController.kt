/*
 * Drives a long-legs editing screen by tying one cached LongLegsDrawProxy session to touch input,
 * canvas preview, a GL render view and the Compose controls. createSession builds the session once
 * and reuses it until onRelease clears it. onResume puts a GlRenderView made from the current
 * bitmap into the display container and attaches it to the session, and onStop removes it again.
 * Size changes recompute the fit-center image bounds and the GL view padding. confirm takes the
 * session's result, records an operation, swaps the drawable and closes the screen.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import androidx.annotation.OptIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.util.UnstableApi
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.bodybeautify.controller.compose.ComposeController
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.dialog.DialogBuildFactory
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.tutorial.TutorialDetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LongLegsController(binding: FragmentBodyBeautifyBinding, drawView: OrgDrawProxyView, tagController: BodyTagController) : ComposeController(binding, drawView, tagController) {
    /**
     * Cached session returned by createSession; onRelease sets it to null so the next
     * createSession builds a fresh one.
     */
    private var longLegsState: LongLegsDrawProxy? = null

    @UnstableApi
    private var glView: GlRenderView? = null
    /**
     * Fit-center rectangle of the current drawable inside the proxy size, used by drawPreview;
     * empty when there is no drawable or it has zero size.
     */
    private val imageBounds = RectF()

    init {
        setUnlockRequired(false)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The session sees every touch first, but the base class alone decides the return value.
        getCurrentSession()?.handleTouch(event)
        return super.onTouchEvent(event)
    }

    override fun getCurrentSession(): LongLegsDrawProxy? {
        return super.getCurrentSession() as? LongLegsDrawProxy
    }

    /**
     * Returns false only when there is no LongLegsDrawProxy session; with a null edited image it
     * still fills the background and returns true.
     */
    override fun drawPreview(canvas: Canvas, matrix: Matrix, edited: ImageWrapper?): Boolean {
        val state = getCurrentSession() ?: return false
        // 先用当前背景色填充画布
        canvas.drawColor(state.backgroundColor.toArgb())
        edited?.drawInRectF(canvas, null, imageBounds, null)
        return true
    }

    override fun setupComposeContent() {
        // The stored names are read on IO and the badge is updated on Main; this runs in parallel
        // with the setup steps below, so the badge may change after them.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val db = TelsaTecDatabase.getDatabase(rootBinding.root.context)
            val list = db.getStickersIdDao().getAll().map { it.className }
            withContext(Dispatchers.Main) {
                bindingHolder.getTutorialView()?.let { iv ->
                    val item = list.find { it == getTitle() }
                    // The badge shows only when the title appears among the stored names.
                    iv.setVisibility(if (item == null) View.GONE else View.VISIBLE)
                }
            }
        }
        super.setupComposeContent()
        // The override below ignores its argument, so this always passes true to the base class.
        setPrimarySelected(true)
        updateImageBounds()
    }

    private fun updateImageBounds() {
        val matrix = Matrix()
        val src = RectF()
        val dst = RectF()
        proxy.getCurrentDrawable()?.let { src.set(0f, 0f, it.width.toFloat(), it.height.toFloat()) }
        // A missing drawable leaves src at zero size, which also counts as empty.
        if (src.isEmpty) {
            imageBounds.setEmpty()
            return
        }
        dst.set(0f, 0f, proxy.getWidth().toFloat(), proxy.getHeight().toFloat())
        // 使用 FIT_CENTER 模式，确保图片完整显示且居中，不拉伸
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER)
        // Example: a 1000x500 drawable in an 800x800 proxy scales by 0.8 to 800x400, centered
        // vertically, giving imageBounds (0, 200, 800, 600).
        matrix.mapRect(imageBounds, src)
    }

    override fun createSession(): LongLegsDrawProxy {
        // Reusing the cached instance keeps onResume, ControllerContent and confirm on the same
        // session.
        return longLegsState ?: LongLegsDrawProxy(proxy, lifecycleOwner.lifecycleScope, rootBinding.root.context).also { longLegsState = it }
    }

    override fun onRelease() {
        longLegsState?.setSized(false)
        longLegsState = null
    }

    private fun flashViewBackground(view: View, color: Int, duration: Long = 0) {
        // With the default duration of 0 this returns at once and the background is left
        // unchanged.
        if (duration <= 0) return
        val old = view.background
        val oldColor = (old as? ColorDrawable)?.color ?: 0
        view.setBackgroundColor(color)
        view.postDelayed({
            val current = view.background
            // The old background comes back only if the flashed color is still set, so a
            // background changed during the delay is not overwritten.
            if (current is ColorDrawable && current.color == color) {
                if (old is ColorDrawable) view.setBackgroundColor(oldColor) else view.background = old
            }
        }, duration)
    }

    override fun confirm() {
        val state = getCurrentSession()
        // An unmodified or missing session goes straight to the base confirm with no loading
        // indicator.
        if (state != null && state.isModified()) {
            MessageBus.INSTANCE.showLoad(null, false)
            lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                val result = state.getResult()
                if (result != null) {
                    withContext(Dispatchers.IO) {
                        // The output is stored on the entry that is current after the push, so the
                        // push must come first.
                        BeautifyOperateStack.getInstance().pushOperate(proxy)
                        BeautifyOperateStack.getInstance().current?.operate = state.buildOutput()
                    }
                    proxy.setDrawable(result)
                    // From here on proxy names the proxy view, not the field used above.
                    val proxy = rootBinding.proxyView
                    flashViewBackground(proxy, state.backgroundColor.toArgb(), 1000)
                    state.setPaused(true)
                    MessageBus.INSTANCE.hideLoad()
                } else {
                    // A null result falls back to the base confirm.
                    MessageBus.INSTANCE.hideLoad()
                    // Returning here skips closeScreen, leaving closing to the base confirm.
                    super.confirm()
                    return@launch
                }

                closeScreen()
            }
        } else {
            super.confirm()
        }
    }

    override fun showTutorial() {
        super.showTutorial()
        rootBinding.fragment?.start(TutorialDetailFragment.newInstance(sign = getTitle()))
    }

    private fun showLimitDialog() {
        // Without a fragment the dialog is not shown and nothing happens.
        val fragment = rootBinding.fragment ?: return
        DialogBuildFactory(fragment).newTextDialogBuilder()
            .setTitleRes(com.ralbenex.commont.R.string.dialog_tip)
            .setConfirmButtonRes(com.ralbenex.commont.R.string.dialog_confirm)
            .setActionResSimple(com.ralbenex.body.R.string.long_legs_limit)
            .setSingleButton(true)
            .build().bindVisibility()
            .setOnThirdButton { dialog, _ ->
                getCurrentSession()?.strengthAnimation?.coerceAndSetValue(1f)
                // The third-button handler sets the strength to 1 before calling initView on the
                // dialog.
                dialog.initView()
            }.showDialog()
    }

    @OptIn(UnstableApi::class)
    override fun onStop() {
        super.onStop()
        // Throws if the container is null.
        val container = rootBinding.displayContainer!!
        // Only the last GlRenderView child is removed; glView is cleared either way.
        val v = container.children.findLast { it is GlRenderView } as? GlRenderView
        if (v != null) container.removeView(v)
        glView = null
    }

    @OptIn(UnstableApi::class)
    override fun onResume() {
        super.onResume()
        val container = rootBinding.displayContainer!!

        // Remove existing
        val existingVal = container.children.findLast { it is GlRenderView }
        // Clears a view left from an earlier resume before a new one is added.
        if (existingVal != null) container.removeView(existingVal)

        // Without a drawable or bitmap no GL view is created.
        val drawable = proxy.getCurrentDrawable() ?: return
        val bitmap = drawable.bitmap ?: return

        val view = GlRenderView(rootBinding.root.context)
        view.setBitmap(bitmap)

        // Index 0 draws it before the other children, so it sits beneath them.
        container.addView(view, 0)
        glView = view

        createSession().attachRenderView(view)
        updateGlViewPadding()
    }

    @OptIn(UnstableApi::class)
    private fun updateGlViewPadding() {
        val view = glView ?: return
        val shapePadding = proxy.getProxyView() ?: return
        val bounds = Rect()
        proxy.getBounds(bounds)
        // 以内容区域相对控件的偏移加上 ProxyView 的虚拟内边距作为 GL 视图的内边距
        val left = -bounds.left
        // Example: bounds (-50, -20, 850, 620) in an 800x600 view with virtual paddings 10 top and
        // 30 bottom give padding left 50, top 30, right 50, bottom 50.
        val top = (-bounds.top + shapePadding.virtualPaddingTop)
        val right = (bounds.right - getWidth())
        val bottom = (bounds.bottom - getHeight()) + shapePadding.virtualPaddingBottom
        LogUtils2.log("test_pullLongLegsView Padding", left, top, right, bottom, bounds, getWidth(), getHeight())
        view.applyPadding(left, top, right, bottom).requestRender()
    }

    @Composable
    @UnstableApi
    override fun ControllerContent(value: Int) {
        WithNoRippleIndication {
            // remember keeps one session across recompositions; the local proxy shadows the field.
            val proxy = remember { createSession() }
            LongLegsUI(
                lengthState = proxy.strengthAnimation,
                angleState = proxy.directionAnimation,
                isHorizontal = proxy.isToggled(),
                onLegsClick = { proxy.setSized(false); proxy.setDirection() },
                onValueChange = { state, value, isDragReset -> if (!proxy.setSliderValue(state, value, isDragReset)) { showLimitDialog() } },
                onStartTouch = { state -> proxy.pressTarget(state) },
                onEndTouch = { state -> proxy.releaseTarget(state) },
                showDirectionTip = proxy.isSized(),
                onDismissRequest = { proxy.setSized(false) },
                mode = value
            )
        }
    }

    override fun getTitle() = "长腿"

    /**
     * Order matters: the session gets the new size, then the bounds and the GL padding are
     * recomputed from it.
     */
    override fun onSizeChanged(width: Int, height: Int, rect: Rect) {
        super.onSizeChanged(width, height, rect)
        // 画布尺寸变化时同步长腿功能的视图尺寸
        longLegsState?.updateViewSize(width, height)
        updateImageBounds()
        updateGlViewPadding()
    }

    override fun onConfirmClick(view: View) {
        // Clicks during loading or in quick succession are ignored.
        if (isLoading() || BaseActivity.isFastClick()) {
            return
        }
        BaseActivity.markClick()
        if (getCurrentSession()?.isModified() == true) {
            super.onConfirmClick(view)
        } else {
            // Without changes this calls the base confirm directly, bypassing the override above.
            super.confirm()
        }
    }

    override fun isCompareEnabled() = false
    /**
     * The argument is ignored, so the primary item can never be deselected.
     */
    override fun setPrimarySelected(selected: Boolean) {
        super.setPrimarySelected(true)
    }

}

/*
 * Drives a body-reshaping edit screen: it creates a ThinBodyDrawProxy session, feeds it touches,
 * layout size and slider strength, and writes the session's output back to the proxy when the edit
 * is confirmed. sliderState is the value shared in both directions: the Compose slider pushes it
 * into the session as strength, and selecting a component pushes that component's scale back into
 * it. A ComponentManager listener caps how many components can exist. A timed tooltip is drawn
 * over the canvas and is dismissed on resume, on stop and from one of the ThinBody callbacks.
 */
package unnamed

import android.view.MotionEvent
import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.ralbenex.body.R
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.bodybeautify.controller.compose.ComposeController
import com.ralbenex.bodybeautify.controller.thinbody.component.Component
import com.ralbenex.bodybeautify.controller.thinbody.component.ComponentManager
import com.ralbenex.commont.dialog.DialogBuildFactory
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.tutorial.TutorialDetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ThinBodyController(
    binding: FragmentBodyBeautifyBinding,
    proxyView: OrgDrawProxyView,
    tagController: BodyTagController,
) : ComposeController(binding, proxyView, tagController) {

    /**
     * Starts at 0.5 from setupComposeContent and is reassigned through coerceAndSetValue, so
     * values coming from component scales are held within the slider's configured range.
     */
    val sliderState: PainterSliderState by lazy {
        createSliderState(-1f..1f, -100f..100f, 0.5f, fallbackValue = 0f)
    }

    private val tipController: BalloonBuilder by lazy {
        TooltipsKt.attachBalloon(this)
    }

    /**
     * The label is centred horizontally, and its centre sits 8dp plus half its height below the
     * top, which puts its top edge 8dp down. For example, at density 2 with a 40px label, the
     * centre is at 16 + 20 = 36px.
     */
    private val tipTimer: Tip<TextDrawable>? by lazy {
        tipController.newTip<TextDrawable>()
            .duration(5000)
            .layout { drawable, width, height ->
                drawable.centerAt(width / 2, DensityUtils2.dp2px(getHostContext(), 8f) + drawable.getIntrinsicHeight() / 2)
            }
            .content { TooltipsKt.createDarkLabel(this, R.string.plum_tip) }
            .build()
    }

    override fun onPrepare() {
    }

    fun isAutoHidden(): Boolean  = false

    override fun onResume() {
        super.onResume()
        // Clears any tip still showing, so it does not reappear over the canvas when the screen
        // comes back.
        tipController.dismiss()
    }

    override fun onSizeChanged(layoutWidth: Int, layoutHeight: Int, layoutRect: Rect) {
        super.onSizeChanged(layoutWidth, layoutHeight, layoutRect)
        // The session must know the layout size before it can map touches and drawing onto it.
        getCurrentSession()?.size(layoutWidth, layoutHeight)
    }

    override fun onHostAttached(host: BaseSession?) {
        super.onHostAttached(host)
        (host as? ThinBodyDrawProxy)?.let { session ->
            session.withStrength(sliderState.value)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The body-shape layer takes the whole gesture (AbstractLayer: onInterceptTouch ->
        // handleTouchEvent, which hands the down to the canvas itself).
        return getCurrentSession()?.onInterceptTouch(event) == true || super.onTouchEvent(event)
    }

    override fun getCurrentSession(): ThinBodyDrawProxy? {
        // Yields null for a host of any other type, so every caller null-checks the result.
        return super.getCurrentSession() as? ThinBodyDrawProxy
    }

    override fun getTitle(): String = "瘦型"

    override fun createSession(): BaseSession {
        return ThinBodyDrawProxy(getHostContext(), lifecycleOwner, proxy)
            .withComponent(object : ComponentManager.Listener {

                // Refuses a new component once the limit is reached
                override fun canAddComponent(manager: ComponentManager): Boolean {
                    // With MAX_COMPONENT_COUNT at 8 and eight components present, a ninth is
                    // refused and the limit dialog is shown.
                    if (manager.componentCount() >= MAX_COMPONENT_COUNT) {
                        showLimitDialog(MAX_COMPONENT_COUNT)
                        return false
                    }
                    return true
                }

                override fun onSelectedComponentChanged(manager: ComponentManager, before: Component?, current: Component?) {
                    // A null selection, such as a deselect, leaves the slider where it is.
                    current?.let {
                        sliderState.coerceAndSetValue(it.scale)
                    }
                }
            })
    }


    private fun showLimitDialog(max: Int) {
        // Nothing is shown while the controller has no fragment attached.
        rootBinding.fragment?.let { fragment ->
            val defaultDialogContentBuilder = DialogBuildFactory(fragment)
                .newTextDialogBuilder()
                .setTitleRes(com.ralbenex.commont.R.string.dialog_tip)
                .setConfirmButtonRes(com.ralbenex.commont.R.string.dialog_confirm)
                .setActionTextOnly("%s\n%s".format(StringResolver2.formatString(R.string.body_num_limit, max), StringResolver2.getString(R.string.muscle_num_limit_two)))
                .setSingleButton(true)
            // The action text colour is set on the built content before build(), so the dialog is
            // created with it.
            defaultDialogContentBuilder.buildContent().actionItem?.textColor = Color.BLACK
            val dialogHolder = defaultDialogContentBuilder.build()
            // Only the confirm button closes the dialog.
            dialogHolder.setCanceledOnTouchOutside2(false)
            dialogHolder
                .bindVisibility(true).showDialog()
        }
    }

    /**
     * super.confirm() is never called here. closeScreen() runs on every branch instead, either directly
     * or after the save job finishes.
     */
    @SuppressLint("MissingSuperCall")
    override fun confirm() {
        val manager = getCurrentSession()
        // When there is no session or no edit was made, the screen closes without saving anything.
        if (manager != null && manager.isModified()) {
            MessageBus.INSTANCE.showLoad(null, true)
            // The loading indicator and closeScreen() are both handled in invokeOnCompletion. That
            // handler runs whether the job completes, fails or is cancelled, so the controller
            // closes on every path.
            lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                // When the copy returns null, nothing is pushed onto the operate stack and the
                // proxy bitmap stays unchanged.
                val bitmap = manager.copyBitmap()
                if (bitmap != null) {
                    withContext(Dispatchers.IO) {
                        // The proxy's state is pushed first, and only then is the new top entry
                        // given the session output, so the entry being written is the one just
                        // pushed.
                        BeautifyOperateStack.getInstance().pushOperate(proxy)
                        val operateStack = BeautifyOperateStack.getInstance().current
                        if (operateStack != null) {
                            val newBitmap = manager.buildOutput()
                            operateStack.operate = newBitmap
                        }
                    }
                    // This runs back on Main after the IO block has finished.
                    proxy.setBitmap(bitmap)
                }
            }.invokeOnCompletion {
                MessageBus.INSTANCE.hideLoad()
                closeScreen()
            }
        } else {
            closeScreen()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The tip is drawn after super, so it appears above the session's drawing.
        tipController.draw(canvas)
    }

    @Composable
    override fun ControllerContent(contentType: Int) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    if (contentType == 1) {
                        Modifier
                            .fillMaxHeight()
                            .background(backgroundColor)
                    } else {
                        Modifier
                    }
                )
        ) {
            ThinBody(sliderState, { _, f, _ ->
                getCurrentSession()?.withStrength(f)
            }, { _ ->
                getCurrentSession()?.let {
                    // Marks the session dirty, clears touch on the manager it returns when there
                    // is one, and dismisses the tip.
                    val newManager = it.dirty()
                    newManager?.clearTouch()
                }
                tipController.dismiss()
            }, { _ ->
                getCurrentSession()?.applyIfDirty()
            })
        }


    }

    override fun showTutorial() {
        super.showTutorial()
        // The tutorial page is keyed by this controller's title.
        rootBinding.fragment?.start(TutorialDetailFragment.newInstance(sign = getTitle()))
    }

    override fun setupComposeContent() {
        super.setupComposeContent()
        sliderState.coerceAndSetValue(0.5f)
        // The tutorial view starts hidden and is shown only if a stored class name equals
        // getTitle(). The query runs on IO, and the view is updated on Main.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val context = rootBinding.root.context
            val dao = TelsaTecDatabase.getDatabase(context).getStickersIdDao()
            val list = dao.getAll().map { it.className }
            withContext(Dispatchers.Main) {
                bindingHolder.getTutorialView()?.let { view ->
                    val channel = list.firstOrNull { it == getTitle() }
                    view.isVisible = channel != null
                }
            }
        }
        // This line and the tip display run right away and do not wait for the database lookup.
        setPrimarySelected(true)
        tipTimer?.let { tipController.show(it) }
    }

    override fun onStop() {
        super.onStop()
        tipController.dismiss()
    }

    companion object {
        const val MAX_COMPONENT_COUNT = 8
    }
}

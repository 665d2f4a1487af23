/*
 * Hosts the focus tool in the photo-fix screen, where the blurred picture and the sharp one inside
 * an element are combined. Each FocusCallback call from the FocusState2 is passed to the
 * SliderFocusHelper presenter, and then updateFocusState recomputes the processing flag.
 * createFocusState builds the state and the presenter and must run before the forwarding does
 * anything; releaseFocusState drops both. While the presenter exists, drawOverlay lets it draw
 * unless the original is shown or undo/redo is active. The processing flag picks the unlock state,
 * and onUnlocked saves the presenter's rendered bitmap into the content.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.view.MotionEvent
import androidx.compose.ui.graphics.toAndroidRectF
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toRect
import androidx.lifecycle.LifecycleOwner
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.newphotofix.ImageFixDelegate
import com.ralbenex.newphotofix.databinding.FragmentNewImageFixBinding
import com.ralbenex.newphotofix.ui.PhotoFixView
import com.ralbenex.tutorial.TutorialDetailFragment

class FocusPhotoFixFragment(val lifecycleOwner: LifecycleOwner) :
    UndoRedoController2<FocusPhotoFixFragment>(), PhotoFixView.Listener, FocusCallback,
    ContainerSizeHelper.SizeChangeListener {

    private var focusPresenter: SliderFocusHelper? = null

    private var focusState: FocusState2? = null

    /** The view's size; it starts as zero. */
    var componentSize: IntSize = IntSize.Zero

    /**
     * This key also picks the tutorial that showTutorial opens.
     */
    override fun getSavedKey(): String = "聚集"

    override fun isHostReady(): Boolean = isReady()

    override fun initSliderState(state: FocusState2, index: Int, sliderState: AdjustSliderState2) {
        focusPresenter?.initSliderState(state, index, sliderState)
    }

    override fun setSliderType(state: FocusState2, type: Int) {
        focusPresenter?.setSliderType(state, type)
        // The presenter changes first, so updateFocusState reads its new state.
        updateFocusState()
    }

    fun interceptLayout(width: Int, height: Int, oldRect: IntRect, newRect: IntRect): Boolean = false

    override fun onTapToggle(state: FocusState2) {
        focusPresenter?.onTapToggle(state)
        updateFocusState()
    }

    override fun onSliderEnabled(state: FocusState2, enabled: Boolean, instant: Boolean) {
        focusPresenter?.onSliderEnabled(state, enabled, instant)
        updateFocusState()
    }

    fun onSliderChanged() {
        updateFocusState()
    }

    /**
     * Gestures go only to the presenter; without one the event is reported as not consumed.
     */
    override fun handleGesture(event: MotionEvent): Boolean = focusPresenter?.onTouchEvent(event) == true

    fun onTap(event: MotionEvent): Boolean = true

    override fun allowsPan(): Boolean = true

    override fun onSizeChanged(width: Int, height: Int) {
        super.onSizeChanged(width, height)
        componentSize = IntSize(width, height)
        // The presenter's bounds follow the content's display rect, not the raw view size.
        focusPresenter?.setBounds(getImageFixContent().getDisplayRect().toRect().toAndroidRectF())
    }

    override fun drawOverlay(canvas: Canvas) {
        val presenter = focusPresenter
        val content = getImageFixContent()
        // All three must hold for the presenter to draw; otherwise the content draws itself.
        if (presenter != null && !content.isShowOriginal() && !getUndoRedoController().isActive()) {
            presenter.onDraw(canvas)
            return
        }
        content.drawContent(canvas)
    }

    override fun onDisplayHide() {
        super.onDisplayHide()
        // Hiding the tool discards every undo and redo step.
        getManager().clearAll()
    }

    override fun onStateChanged(canUndo: Boolean, canRedo: Boolean) {
        super.onStateChanged(canUndo, canRedo)
        LogUtils2.log("FocusController onStateChange canUndo = $canUndo, canRedo = $canRedo")
        // Only when nothing is left to undo: a state that is selected but not enabled is reset
        // with select(false, false).
        if (!canUndo) {
            val state = focusState
            LogUtils2.log(
                "FocusController onStateChange canUndo = false, state isEraserSelected = ${state?.isSelected}" +
                    ", state isEraserEnabled = ${state?.isEnabled}"
            )
            if (state != null) {
                if (state.isSelected && !state.isEnabled) {
                    LogUtils2.log("FocusController onStateChange canUndo = false, changeAutoFocusType to MANUAL")
                    state.select(false, false)
                    return
                }
                LogUtils2.log("FocusController onStateChange canUndo = false, but no need changeAutoFocusType")
            }
        }
    }

    override fun onRectChange(flags: Int, oldRect: IntRect, newRect: IntRect) {
        focusPresenter?.setBounds(newRect.toRect().toAndroidRectF())
    }

    /**
     * Processing is true when the presenter has a valid state, or when any undo step is a
     * BitmapKeyLoader whose isReady is true. For example, with no presenter and steps [other,
     * ready loader], it is true. If iterating throws, the exception is printed and the flag stays
     * as it was.
     */
    private fun updateFocusState() {
        val presenter = focusPresenter
        if (presenter != null && presenter.hasValidState()) {
            setProcessing(true)
            return
        }
        try {
            for (step in getManager().undoItems) {
                if ((step as? BitmapKeyLoader)?.isReady == true) {
                    setProcessing(true)
                    return
                }
            }
            setProcessing(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getFocusPresenter(): SliderFocusHelper? = focusPresenter

    override fun showTutorial() {
        getBinding()?.imageFixFragment?.start(TutorialDetailFragment.newInstance(baseSign = getSavedKey()))
    }

    /** Confirm: the presenter's result becomes the content; nothing is saved without one. */
    override fun onUnlocked() {
        // Timing starts before super.onUnlocked, so the logged duration includes it.
        val fixDuration = System.currentTimeMillis()
        super.onUnlocked()
        val presenter = focusPresenter ?: return
        // The null first argument is passed as is; the bitmap comes from presenter.renderToBitmap.
        getImageFixContent().saveContent(null, presenter.renderToBitmap())
        LogUtils2.log("FocusController", "onConfirm time " + (System.currentTimeMillis() - fixDuration))
        // The focus result cannot be replayed from parameters on the full-size image.
        ImageFixDelegate.ensureMutableList()
    }

    /**
     * -1 while processing, 1 otherwise; setProcessing calls handleUnlockRequest whenever this
     * flips.
     */
    override fun getUnlockState(): Int = if (isProcessing()) -1 else 1

    fun isSelectable(): Boolean = false

    fun isLocked(): Boolean = false

    fun canEdit(): Boolean = acceptsTouch()

    /**
     * An empty undo list exits and consumes back. Otherwise processing is refreshed and false is
     * returned, so back is handled elsewhere.
     */
    fun handleBack(): Boolean {
        if (getManager().undoItems.isEmpty()) {
            onExitRequested()
            return true
        }
        updateFocusState()
        return false
    }

    fun createFocusState(): AutoFocusSelection {
        val state = FocusState2(this)
        val content = getImageFixContent()
        // Falls back to the application context when the binding or view context is unavailable.
        val context: Context = getBinding()?.photoFixView?.context ?: AppUtils.getApplication()
        focusState = state
        val presenter = SliderFocusHelper(
            lifecycleOwner, state, context, content.displayContent,
            { loader -> pushStep(loader) }, { invalidate() }
        )
        // The presenter's matrix is copied from the content's transform and then set as the
        // content's transform, so both start from the same mapping.
        val matrix = presenter.getMatrix()
        matrix.set(content.getTransform())
        content.setTransform(matrix)
        presenter.setBounds(content.getDisplayRect().toRect().toAndroidRectF())
        // focusPresenter and focusState are both assigned before the states are sent, so calls
        // made meanwhile find them.
        focusPresenter = presenter
        state.present()
        return state
    }

    override fun initialize(content: ImageFixContent, binding: FragmentNewImageFixBinding) {
        super.initialize(content, binding)
        // The view's current size is applied at once, so componentSize and the presenter's bounds
        // are set before any layout callback; stroke sizes come from the view's context.
        onSizeChanged(binding.photoFixView.width, binding.photoFixView.height)
        focusPresenter?.updateStrokes(binding.photoFixView.context)
    }

    override fun setProcessing(value: Boolean) {
        val wasProcessing = isProcessing()
        super.setProcessing(value)
        // handleUnlockRequest runs only on a real change: setting true while already true does
        // nothing.
        if (wasProcessing != isProcessing()) {
            handleUnlockRequest()
        }
    }

    fun releaseFocusState(widgetState: AutoFocusSelection) {
        // The state is cleared and the content's matrix copied before the presenter is disposed.
        focusState = null
        getImageFixContent().copyMatrix()
        focusPresenter?.dispose()
        focusPresenter = null
    }
}

/*
 * Drives a tool panel's lifecycle inside the video edit screen. showEditor inflates the panel on
 * first use, hides the shared seekbar, footer and ad container, swaps the header to cancel/submit
 * icons and installs itself as the renderer's texture update listener. tearDown undoes those
 * visibility, click-listener and renderer-listener changes. The isActive flag makes repeated show
 * or tear-down calls do nothing. Subclasses supply the ids, container, title and hook methods, and
 * texture decisions are forwarded to whichever listener was installed before.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.dialog.LoadDialog
import com.telsatec.video.databinding.FragmentVideoEditBinding
import com.telsatec.video.widget.edit.CoverView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Base class for video editing tools that take over the editor's header and panel.
 * Encapsulates common view management, animations, and lifecycle logic.
 */
abstract class BaseVideoEditor<T : ViewDataBinding>(
    val context: Context,
    val lifecycleOwner: LifecycleOwner,
    val binding: FragmentVideoEditBinding
) : CoverView.CoverListener, GpuRenderer.TextureUpdateListener,
    ViewCallbacks {

    /**
     * Without this guard a second showEditor would capture this object as previousUpdateListener,
     * and shouldUpdate would then call itself.
     */
    private var isActive = false
    /**
     * The panel is inflated only once and is afterwards just shown or hidden, so onViewInflated
     * runs at most once per instance.
     */
    private var isInitialized = false
    /**
     * Captured in showEditor, handed back to the renderer in tearDown and used by shouldUpdate
     * meanwhile; when it is null, shouldUpdate answers false.
     */
    private var previousUpdateListener: GpuRenderer.TextureUpdateListener? = null
    var inflatedContentView: View? = null

    // 'binding' is the fragment's data binding, used to access shared views (header, footer);
    // this one belongs to the tool's own inflated panel
    private var viewBinding: T? = null

    abstract fun getDisplayName(): String

    @IdRes
    abstract fun getStubId(): Int

    @IdRes
    abstract fun getFallbackViewId(): Int

    /**
     * Returns the root view of this tool's specific panel.
     */
    abstract fun getContainerView(): View

    @StringRes
    abstract fun getMessageRes(): Int


    /**
     * Called when the view is inflated or retrieved from view stub.
     */
    abstract fun onViewInflated()

    /**
     * Called when editor is shown.
     */
    abstract fun onEditorShown()

    /**
     * Called when editor is hidden.
     */
    abstract fun onEditorHidden()

    /**
     * The icon stays visible until onPanelClick, hideLoadingIcon or tearDown hides it and resets
     * its translation.
     */
    open fun showLoadingIcon() {
        binding.ivGo.visibility = View.VISIBLE
        ShakeAnimator.INSTANCE.startSwipe(binding.ivGo, 0.04f, 1500L, true)
    }

    // Click on the loading icon confirms the edit and hides the icon
    private fun onPanelClick(view: View) {
        // The edit is confirmed before the icon is hidden, so an override of onEditConfirmed still
        // sees the icon visible.
        onEditConfirmed()
        hideLoadingIcon()
    }

    open fun onEditConfirmed() {}


    open fun showEditor() {
        if (isActive) return

        // Inflation must come before getContainerView is shown, and onViewInflated therefore runs
        // before onEditorShown on the first show.
        if (!isInitialized) {
            inflateView()
            isInitialized = true
        }

        // Hide common views
        binding.seekbar.visibility = View.GONE
        binding.videoFoot.root.visibility = View.GONE
        binding.adContainer.visibility = View.GONE

        // Show the specific panel
        getContainerView().visibility = View.VISIBLE
        inflatedContentView?.visibility = View.VISIBLE

        // Modify main header
        binding.resetButton.visibility = View.GONE
        val head = binding.videoHeard

        head.backImage.visibility = View.GONE
        head.exportText.visibility = View.GONE
        head.cancelImage.visibility = View.VISIBLE
        head.submitImage.visibility = View.VISIBLE

        // The cancel icon leads to onCloseClick, which cancels VideoEraseAction. The submit icon
        // leads to onCancelClick, which submits it.
        head.cancelImage.setOnClickListener { onCloseClick(it) }
        head.submitImage.setOnClickListener { onCancelClick(it) }

        // Set title if available
        val resId = getMessageRes()
        // A resource id of 0 leaves the title untouched here. tearDown hides it either way.
        if (resId != 0) {
            head.titleText.visibility = View.VISIBLE
            head.titleText.setText(resId)
        }

        binding.ivGo.setOnClickListener { onPanelClick(it) }

        // Hook engine listener
        previousUpdateListener = getPlayer().getRenderer().listener
        getPlayer().getRenderer().listener = this

        // The flag is set before onEditorShown, so the hook already sees isActive() return true.
        isActive = true
        onEditorShown()
    }

    open fun onCancelClick(view: View) {
        // When isFastClick() reports true, the click is dropped with no action.
        if (BaseActivity.isFastClick()) return
        VideoEraseAction.INSTANCE.submit()
        cancelEdit()
    }

    fun onCloseClick(view: View) {
        if (BaseActivity.isFastClick()) return
        onExit()
    }

    open fun cancelEdit() {
        tearDown()
    }

    open fun closeEdit() {
        tearDown()
    }

    open fun tearDown() {
        // If the editor was never shown, or is already torn down, this returns early, so
        // cancelEdit followed by closeEdit tears down only once.
        if (!isActive) return

        // Restore listener
        getPlayer().getRenderer().listener = previousUpdateListener

        onEditorHidden()

        // Restore UI
        binding.seekbar.visibility = View.VISIBLE
        binding.videoFoot.root.visibility = View.VISIBLE
        binding.adContainer.visibility = View.VISIBLE

        getContainerView().visibility = View.GONE
        inflatedContentView?.visibility = View.GONE

        binding.resetButton.visibility = View.VISIBLE
        val head = binding.videoHeard

        head.backImage.visibility = View.VISIBLE
        head.exportText.visibility = View.VISIBLE
        head.cancelImage.visibility = View.GONE
        head.submitImage.visibility = View.GONE
        head.titleText.visibility = View.GONE

        head.cancelImage.setOnClickListener(null)
        head.submitImage.setOnClickListener(null)
        binding.ivGo.setOnClickListener(null)

        hideLoadingIcon()

        isActive = false
    }

    open fun hideLoadingIcon() {
        binding.ivGo.visibility = View.GONE
        ShakeAnimator.INSTANCE.resetTranslation(binding.ivGo)
    }

    open fun onExit() {
        VideoEraseAction.INSTANCE.cancel()
        closeEdit()
    }

    // -- Helper methods --

    open fun inflateView() {
        // For a stub, the bind listener fires inside inflate(), so getPanelBinding is already set
        // when onViewInflated runs.
        inflatedContentView = findOrInflateView(getStubId(), getFallbackViewId())
        onViewInflated()
    }

    open fun findOrInflateView(stubId: Int, fallbackId: Int): View {
        val parentView = getContainerView()

        // Try to find the ViewStub first (Lazy Loading support)
        val viewStub = parentView.findViewById<ViewStub>(stubId)

        // The listener is attached before inflate() so the binding is created during inflation.
        // For a fallback view no binding is created here, and getPanelBinding stays null unless a
        // subclass sets it.
        if (viewStub != null) {
            viewStub.setOnInflateListener { _, inflated ->
                setPanelBinding(DataBindingUtil.bind<T>(inflated))
            }
        }

        return if (viewStub != null) {
            parentView.findViewById<ViewStub>(stubId).inflate()
        } else {
            // Fallback if stub is already inflated or not found
            parentView.findViewById<View>(fallbackId)
        }
    }

    fun refreshPlayer() {
        // Must run on the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            binding.editView.invalidateCover()
        } else {
            lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                binding.editView.invalidateCover()
            }
        }
    }

    fun invalidatePlayer() {
        getPlayer().invalidate()
    }

    /**
     * These ViewCallbacks methods are empty, and returning false leaves touch events unconsumed by
     * this tool.
     */
    override fun draw(canvas: Canvas) {
    }

    override fun onSizeChanged2(width: Int, height: Int) {
    }

    override fun onTouchEvent2(event: MotionEvent): Boolean {
        return false
    }

    // Delegate for texture updates
    override fun shouldUpdate(mvpMatrix: ViewportTransform, mvpTransformCache: GpuRenderer.GPURendererDataSource): Boolean {
        // All the forwarded call does is ask the listener that was active before showEditor.
        return previousUpdateListener?.shouldUpdate(mvpMatrix, mvpTransformCache) ?: false
    }

    override fun getLoadDialog(): LoadDialog? {
        return getActivity()?.getLoadDialog()
    }

    open fun getActivity(): BaseActivity<*>? {
        // If the context is not a BaseActivity this returns null, and getLoadDialog then returns
        // null too.
        return context as? BaseActivity<*>
    }

    /**
     * The controller is read from the edit view on every call, not cached.
     */
    fun getPlayer(): PlayerController = binding.editView.playerController

    fun isActive(): Boolean = isActive

    open fun getPanelBinding(): T? = viewBinding

    open fun setPanelBinding(value: T?) {
        viewBinding = value
    }

}

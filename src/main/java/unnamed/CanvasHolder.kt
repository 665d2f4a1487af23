package unnamed

import android.view.View
import android.widget.TextView
import com.ralbenex.commont.render.view.ProxyView

/**
 * The photo-eraser page's views under the names its holder (PhotoEraserViewHolder) gives them:
 * the page's head bar and tool list, the open controller's head bar (six icons) and panel
 * container, and a busy flag. As a BeautifyPresenter the same views serve the page's bars,
 * buttons and controller container.
 */
interface CanvasHolder : BeautifyPresenter {
    fun getProxyView(): ProxyView

    /** The controller head bar. */
    fun getRootView(): View

    /** The container of the controllers' panels. */
    fun getBottomLayout(): View

    /** The controller head's icons, in the head's order: cancel, compare, redo, undo, tutorial, submit. */
    fun getEraseView(): View

    fun getCompareView(): View

    fun getCardView(): View

    fun getUndoView(): View

    fun getBrushView(): View

    fun getCropView(): View

    /** The page's tool list. */
    fun getToolbarLayout(): View

    /** The page's head bar. */
    fun getBottomPanelRoot(): View

    fun getEmptyView(): View?

    fun getStatusText(): TextView?

    fun clearBusy()

    fun updateBusy(erasing: Boolean, foregroundChanged: Boolean)

    override fun proxyView(): ProxyView = getProxyView()

    override fun mainTopBar(): View = getBottomPanelRoot()

    override fun mainBottomBar(): View = getToolbarLayout()

    override fun controllerTopBar(): View = getRootView()

    override fun controllerBottomBar(): View = getBottomLayout()

    override fun extraView(): View? = getEmptyView()

    override fun rootView(): View = getBottomLayout()

    override fun containerView(): View = getBottomLayout()

    override fun titleView(): TextView? = getStatusText()

    override fun cancelButton(): View = getEraseView()

    override fun toggleButton(): View = getCompareView()

    override fun selectButton(): View = getCardView()

    override fun nextButton(): View = getUndoView()

    override fun getTutorialView(): View? = getBrushView()

    override fun submitButton(): View = getCropView()

    /** The head has no skip button. */
    override fun skipButton(): View? = null

    override fun updateButtons(primaryVisible: Boolean, secondaryVisible: Boolean) {
        toggleButton().visibility = if (primaryVisible) View.VISIBLE else View.GONE
        val secondary = if (secondaryVisible) View.VISIBLE else View.GONE
        nextButton().visibility = secondary
        selectButton().visibility = secondary
    }

    override fun reset() = clearBusy()
}

/*
 * Schedules a view update on the proxy view's message queue whenever a new index is selected,
 * optionally delayed. It supplies its packed position from the pluggable padding calculator.
 * Expanded, cancelable and dismissible queries go to a ToggleState that is built lazily on the
 * first such query.
 */
package unnamed

import com.ralbenex.commont.render.view.ProxyView

class AutoVirtualPaddingStrategy(
    val view: ProxyView,
    val installed: Boolean = false,
    val delay: Long = 0, // postDelay
    var paddingCalculator: AutoVirtualPaddingStrategy.(ProxyView) -> SnapOffsetValue,
) : DurationProxyUpdater(), IndexListener {

    private val delegate: Lazy<ToggleState> = lazy {
        deferredConsume(
            { ProxyViewRegistry.findOwner(getProxyView())?.takeIf { it.addPostLayoutListener(this) } },
            {
                it?.removePostLayoutListener(this)
            }
        )
    }

    val updateTask = Runnable {
        updateView()
    }

    /**
     * Starts at -1, so the first valid selection always gets past the repeat check.
     */
    var adaptiveUiValues = -1

    override fun isExpanded(): Boolean = delegate.value.isExpanded()

    override fun isCancelable(): Boolean = delegate.value.isCancelable()

    override fun onIndexSelected(position: Int) {
        // Reads as position == -1 || (same position && !installed); e.g. stored 3 and selecting 3
        // returns only when installed is false.
        if (position == -1 || adaptiveUiValues == position && !installed) return
        adaptiveUiValues = position
        if (delay > 0L) {
            // Removing the pending task first means several selections within the delay produce
            // one update; the undelayed branch posts once per selection.
            getProxyView().removeCallbacks(updateTask)
            getProxyView().postDelayed(updateTask, delay)
        } else {
            getProxyView().post(updateTask)
        }
    }

    override fun isDismissible(): Boolean = delegate.value.isDismissible()

    /**
     * Calling isCancelable here builds the lazy delegate if it has not been built yet.
     */
    override fun toString(): String =
        "AutoVirtualPaddingStrategy(adaptiveUiValues=${adaptiveUiValues},isInstalled=${isCancelable()})"

    override fun getProxyView(): ProxyView = view

    /**
     * Recomputed on every call, so changes to paddingCalculator take effect immediately.
     */
    override fun getPackedPosition(): Long = paddingCalculator(this, getProxyView()).packedValue()
}

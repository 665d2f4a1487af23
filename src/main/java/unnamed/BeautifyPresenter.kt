package unnamed

import android.view.View
import com.ralbenex.commont.render.view.ProxyView

/**
 * The views of a beauty editor page beyond the bounds every editor page wires up: the page's own
 * top and bottom bars, the bars of the open controller that replace them, the proxy view showing
 * the image, and an optional extra view, all of which the page animates.
 */
interface BeautifyPresenter : ProxyViewBounds {
    fun proxyView(): ProxyView

    fun mainTopBar(): View

    fun mainBottomBar(): View

    fun controllerTopBar(): View

    fun controllerBottomBar(): View

    /** Null on pages without one. */
    fun extraView(): View?
}

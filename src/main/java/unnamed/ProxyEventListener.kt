package unnamed

import com.ralbenex.commont.render.view.ProxyView

/**
 * Told by a ProxyView (see ProxyView.addListener) when its proxy changes: the host that leaves
 * first, then the host that takes its place.
 */
interface ProxyEventListener {
    /** [host] is no longer shown by [proxy]. */
    fun onStateChanged(host: ProxyHost, proxy: ProxyView)

    /** [host] is now shown by [proxy]. */
    fun onUpdateState(host: ProxyHost, proxy: ProxyView)
}

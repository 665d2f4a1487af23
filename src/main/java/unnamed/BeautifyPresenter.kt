package unnamed

import android.view.View
import android.widget.TextView
import com.ralbenex.commont.render.view.ProxyView

/**
 * The views of a beauty editor page that its controllers animate and bind: the head bar with its
 * controller row (icons and cards), the head and bottom containers, the proxy view, and the press
 * state of the page.
 */
interface BeautifyPresenter {
    val headControllerRoot: View
    val startCardView: View
    val thirdIconView: View
    val endCardView: View
    val fourthIconView: View
    val firstIconView: View
    val bottomContainer: View
    val secondIconView: View
    val proxyView: ProxyView
    val container: View
    val headRoot: View
    val textView: TextView?
    val nullView: View?

    fun setPressedState(pressed: Boolean, moved: Boolean)

    fun reset()
}

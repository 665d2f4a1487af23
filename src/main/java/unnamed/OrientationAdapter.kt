package unnamed

import android.content.res.Configuration
import android.view.View

/** Fits an editing page to the screen orientation. */
object OrientationAdapter {
    /**
     * In landscape the divider and title give their height to the photo; in portrait they show
     * again. The photo view is laid out anew for the changed space.
     */
    fun adjust(orientation: Int, divider: View?, title: View?, photoView: View) {
        val visibility = if (orientation == Configuration.ORIENTATION_LANDSCAPE) View.GONE else View.VISIBLE
        divider?.visibility = visibility
        title?.visibility = visibility
        photoView.requestLayout()
    }
}

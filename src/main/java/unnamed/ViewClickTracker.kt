package unnamed

import android.content.res.Resources
import android.util.Log
import android.view.View

/**
 * Records the album pages' button clicks. No analytics service is linked in this build, so each
 * click is written to the log under the tag "ViewClickTracker" with the view's id name.
 */
object ViewClickTracker {
    private const val TAG = "ViewClickTracker"

    @JvmStatic
    fun track(view: View) {
        // Views without an id, or with an id from no package, are logged by their number.
        val name = try {
            view.resources.getResourceEntryName(view.id)
        } catch (e: Resources.NotFoundException) {
            view.id.toString()
        }
        LogPrinter.print(Log.INFO, TAG, arrayOf("click", name))
    }
}

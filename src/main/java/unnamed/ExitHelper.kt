package unnamed

import android.app.Activity
import com.ralbenex.commont.base.activity.ContainerActivity

/** Leaves an editor page after the user chose to abandon it. */
object ExitHelper {
    /**
     * Finishes [activity]. With [abandonEdits] an editor container first drops its restore data,
     * so the abandoned edit is not offered again on the next start.
     */
    @JvmStatic
    fun exit(activity: Activity, abandonEdits: Boolean) {
        if (abandonEdits && activity is ContainerActivity) {
            activity.clearRestoreData()
        }
        activity.finish()
    }
}

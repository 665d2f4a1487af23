package unnamed

import android.content.Intent
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.R

/** The intent that invites a friend to the app: a plain-text share of the app, through a chooser. */
object InviteIntentHelper {

    fun buildIntent(): Intent {
        val app = AppUtils.getApp()
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, app.applicationInfo.loadLabel(app.packageManager).toString())
        }
        return Intent.createChooser(send, app.getString(R.string.label_choose_share_app))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /** Whether some activity on the device takes [intent]. */
    fun isResolvable(intent: Intent): Boolean =
        intent.resolveActivity(AppUtils.getApp().packageManager) != null
}

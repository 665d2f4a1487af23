package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

/** Leaves an editing page, with or without a result for the page that opened it. */
object PageNavigator {
    /** Closes the page once the user has confirmed leaving; an unconfirmed call keeps it open. */
    fun finish(activity: Activity, confirmed: Boolean) {
        if (confirmed) activity.finish()
    }

    /** Hands result to the opening page as RESULT_OK and closes the fragment's page. */
    fun finishResult(fragment: Fragment, result: Bundle) {
        val activity = fragment.activity ?: return
        activity.setResult(Activity.RESULT_OK, Intent().putExtras(result))
        activity.finish()
    }
}

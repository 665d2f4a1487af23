package unnamed

import android.app.Activity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.permissions.PermissionsDialog

/**
 * Runtime permissions: asks for the missing ones behind an explaining [PermissionsDialog] and reports whether all
 * were granted (or, for a list naming READ_MEDIA_VISUAL_USER_SELECTED, partial media access).
 */
object PermissionHelper {
    /**
     * Calls back true at once when all [permissions] are granted (where they name READ_MEDIA_VISUAL_USER_SELECTED, partial
     * "selected photos" access is enough for the media ones), else after the dialog and the system request.
     */
    fun request(activity: Activity, callback: (Boolean) -> Unit, vararg permissions: String) {
        if (PermissionUtils.arePermissionsGrantedPartial(activity, true, *permissions)) {
            callback(true)
            return
        }
        PermissionsDialog(activity, arrayOf(*permissions), callback).show()
    }

    /**
     * Makes the system request through [host] and tells [handler] how it ended. The result API that carries it needs
     * no [requestCode].
     */
    fun requestPermissions(host: BaseActivity<*>, requestCode: Int, handler: PermissionDenialHandler, vararg permissions: String) {
        host.launchForResult(arrayOf(*permissions), ActivityResultContracts.RequestMultiplePermissions()) { result ->
            when {
                permissions.all { result[it] == true || PermissionUtils.isPermissionGranted(host, it) } ||
                    PermissionUtils.hasPartialMediaAccess(host, *permissions) -> handler.notifyGranted()
                permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(host, it) } -> handler.showRationale()
                else -> handler.showPermanentDenied()
            }
        }
    }
}

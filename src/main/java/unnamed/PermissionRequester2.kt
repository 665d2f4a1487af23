package unnamed

import android.Manifest
import android.app.Activity
import android.os.Build
import com.ralbenex.account.contract.LoginResultContract
import com.ralbenex.commont.base.activity.BaseActivity

/**
 * Asks for the permissions to read the user's media: images, videos and audio by kind from Android 13, the storage
 * permission before.
 */
object PermissionRequester2 {
    /** Images and videos. */
    fun request(activity: Activity, callback: (Boolean) -> Unit) {
        request(activity, true, true, false, callback)
    }

    fun request(activity: Activity, video: Boolean, image: Boolean, audio: Boolean, callback: (Boolean) -> Unit) {
        PermissionHelper.request(activity, callback, *mediaPermissions(video, image, audio))
    }

    /** As above, with [permissions] asked for in the same request. */
    fun request(
        activity: Activity,
        video: Boolean,
        image: Boolean,
        audio: Boolean,
        callback: (Boolean) -> Unit,
        vararg permissions: String,
    ) {
        PermissionHelper.request(activity, callback, *mediaPermissions(video, image, audio), *permissions)
    }

    /**
     * Logged in: [callback] gets true at once. Otherwise the login screen opens through
     * LoginResultContract and [callback] gets the login state when it closes, so cancelling gives false.
     */
    fun requireLogin(activity: BaseActivity<*>, callback: (Boolean) -> Unit) {
        if (VipManager.getInstance().isLoggedIn()) {
            callback(true)
            return
        }
        activity.launchForResult(Unit, LoginResultContract()) { loggedIn ->
            callback(loggedIn)
        }
    }

    /** [callback] gets the current login state; no screen opens. */
    fun checkLogin(activity: BaseActivity<*>, callback: (Boolean) -> Unit) {
        callback(VipManager.getInstance().isLoggedIn())
    }

    private fun mediaPermissions(video: Boolean, image: Boolean, audio: Boolean): Array<String> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return if (video || image || audio) arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE) else emptyArray()
        }
        return listOfNotNull(
            Manifest.permission.READ_MEDIA_IMAGES.takeIf { image },
            Manifest.permission.READ_MEDIA_VIDEO.takeIf { video },
            Manifest.permission.READ_MEDIA_AUDIO.takeIf { audio },
        ).toTypedArray()
    }
}

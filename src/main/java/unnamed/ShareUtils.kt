package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/**
 * Hands a saved image to another app. The share codes are those mapShareCode gives (1005
 * Instagram, 1002 Facebook, 1004 X, 1006 Weibo, 1001 e-mail, 1000 any app); a code with a target
 * app names its package, the others leave the choice to the system chooser.
 */
object ShareUtils {

    /** The package of the app the share code targets, or null when any app may take it. */
    fun getPackageName(shareType: Int): String? = when (shareType) {
        1005 -> "com.instagram.android"
        1002 -> "com.facebook.katana"
        1004 -> "com.twitter.android"
        1006 -> "com.sina.weibo"
        else -> null
    }

    fun isAppInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** The intent that sends the image at [uri] to [packageName], or the chooser when it is null. */
    fun shareIntent(shareType: Int, packageName: String?, uri: Uri): Intent {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (shareType == 1001) selector = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            if (packageName != null) setPackage(packageName)
        }
        return if (packageName != null) send else Intent.createChooser(send, null)
    }

    /**
     * Sends the image at [uri] to [packageName], or through the chooser when it is null (an e-mail
     * code offers only mail apps). An activity starts it for [requestCode]. False when no app takes
     * it.
     */
    fun share(context: Context, shareType: Int, requestCode: Int, packageName: String?, uri: Uri): Boolean {
        val intent = shareIntent(shareType, packageName, uri)
        return try {
            if (context is Activity) {
                context.startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}

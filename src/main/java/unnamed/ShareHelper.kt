package unnamed

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import java.io.File

/**
 * Shares an exported file through the page's own result launcher, so the page hears when the user
 * comes back from the target app.
 */
object ShareHelper {

    /** A page that registered a launcher for the share activity's result. */
    interface LauncherProvider {
        var shareLauncher: ActivityResultLauncher<Intent>
    }

    /**
     * Sends [file] to [packageName], or through the chooser when it is null (share code 1001 offers
     * only mail apps), launched by [provider]. False when the file has no uri or no app takes it.
     * [requestCode] is the share's request code; the launcher keeps its own.
     */
    fun share(
        context: Context,
        shareType: Int,
        requestCode: Int,
        packageName: String?,
        file: File,
        provider: LauncherProvider,
    ): Boolean {
        val uri = UriUtils.fileToUri(file) ?: return false
        return try {
            provider.shareLauncher.launch(ShareUtils.shareIntent(shareType, packageName, uri))
            true
        } catch (e: android.content.ActivityNotFoundException) {
            false
        }
    }
}

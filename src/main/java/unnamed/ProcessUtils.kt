package unnamed

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import com.ralbenex.codeutils.AppUtils

/**
 * The current process as the app start sees it: the main process is the one named after the
 * package; other processes (":remote" and the like) get their own WebView data directory.
 */
object ProcessUtils {

    /** The current process's name, or null when the system does not report it. */
    private fun currentProcessName(): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()?.takeIf { it.isNotEmpty() }?.let { return it }
        }
        val am = AppUtils.getApplication().getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return null
        val pid = Process.myPid()
        return am.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }

    /** True in the process named after the package; an unknown name counts as the main process. */
    fun isMainProcess(): Boolean {
        val name = currentProcessName() ?: return true
        return name == AppUtils.getApplication().packageName
    }

    /** The suffix for this process's WebView data directory: the process name. */
    fun webViewSuffix(): String? = currentProcessName()
}

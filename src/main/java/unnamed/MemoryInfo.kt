package unnamed

import android.app.ActivityManager
import android.content.Context
import com.ralbenex.codeutils.AppUtils

object MemoryInfo {

    /** The memory the system reports as available, in MB; null when it cannot be read. */
    fun getAvailableMemory(): Long? = runCatching {
        val manager = AppUtils.getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val info = ActivityManager.MemoryInfo()
        manager.getMemoryInfo(info)
        info.availMem / (1024L * 1024L)
    }.getOrNull()
}

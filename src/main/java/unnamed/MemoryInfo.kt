package unnamed

import android.app.ActivityManager
import android.content.Context
import com.ralbenex.codeutils.AppUtils

/** The device's RAM in megabytes, from ActivityManager; null when it cannot be read. */
object MemoryInfo {
    private const val MB = 1024L * 1024L

    private fun read(context: Context?): ActivityManager.MemoryInfo? = try {
        val manager = (context ?: AppUtils.getApplication()).getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        manager?.let { ActivityManager.MemoryInfo().apply { it.getMemoryInfo(this) } }
    } catch (e: RuntimeException) {
        AppLog.e("MemoryInfo", e)
        null
    }

    /** Total RAM in MB. */
    fun getTotalMemory(context: Context? = null): Long? = read(context)?.totalMem?.takeIf { it > 0 }?.div(MB)

    /** RAM now free for apps, in MB. */
    @JvmStatic
    fun getAvailableMemory(): Long? = read(null)?.availMem?.takeIf { it > 0 }?.div(MB)

    @JvmStatic
    fun totalMemory(): Long? = getTotalMemory()

    @JvmStatic
    fun totalMemoryMb(): Long? = getTotalMemory()

    @JvmStatic
    fun getMemorySizeMb(): Long? = getTotalMemory()

    @JvmStatic
    fun getRamInfo(): Long? = getTotalMemory()
}

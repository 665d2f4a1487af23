package unnamed

import android.content.pm.ApplicationInfo
import com.ralbenex.codeutils.AppUtils

/** Whether the running build is debuggable. */
object AppEnv {
    @JvmStatic
    fun isDebug(): Boolean = AppUtils.getApplication().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}

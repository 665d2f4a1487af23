package unnamed

import android.content.pm.ApplicationInfo
import android.util.Log
import com.ralbenex.codeutils.AppUtils

/** A debug logger: every call writes one entry through LogPrinter under the tag "LogHelper". */
object LogHelper {
    private const val TAG = "LogHelper"

    /** True when the installed app is a debuggable build. */
    @JvmStatic
    fun isDebug(): Boolean = (AppUtils.getApplication().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    @JvmStatic fun log(vararg args: Any?) = LogPrinter.print(Log.DEBUG, TAG, args)
    @JvmStatic fun error(vararg args: Any?) = LogPrinter.print(Log.ERROR, TAG, args)
    @JvmStatic fun logError(vararg args: Any?) = LogPrinter.print(Log.ERROR, TAG, args)
}

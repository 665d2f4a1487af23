package unnamed

import com.ralbenex.codeutils.AppInfo

/** The version of the running app, as the package manager reports it. */
object AppVersion {
    @JvmStatic
    fun current(): String = AppInfo.getVersionName()
}

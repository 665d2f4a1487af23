package com.ralbenex.codeutils

/** App name, launcher icon and version name of the running app. */
object AppInfoUtils {
    @JvmStatic
    fun getAppName(): String = AppInfo.getAppName()

    @JvmStatic
    fun appName(): String = AppInfo.getAppName()

    @JvmStatic
    fun iconRes(): Int = AppInfo.getIconRes()

    @JvmStatic
    fun versionName(): String = AppInfo.getVersionName()
}

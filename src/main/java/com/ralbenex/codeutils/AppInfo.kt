package com.ralbenex.codeutils

import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

/** The running app's own name, version and icon, read from the package manager. */
object AppInfo {
    /** The app's label as the launcher shows it. */
    @JvmStatic
    fun getAppName(): String = AppUtils.getAppName()

    @JvmStatic
    fun getVersionName(): String {
        val app = AppUtils.getApplication()
        return app.packageManager.getPackageInfo(app.packageName, 0).versionName.orEmpty()
    }

    @JvmStatic
    fun getIconRes(): Int = AppUtils.getApplication().applicationInfo.icon

    @JvmStatic
    fun getAppIcon(): Drawable = AppUtils.getApplication().let { it.applicationInfo.loadIcon(it.packageManager) }

    /** The label of the installed package [packageName], or the package name when it is not installed. */
    @JvmStatic
    fun labelOf(packageName: String): String {
        val pm = AppUtils.getApplication().packageManager
        return try {
            pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            packageName
        }
    }
}

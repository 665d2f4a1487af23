package com.ralbenex.codeutils

import android.content.Intent
import android.graphics.drawable.Drawable

/** App-info holder: the running app's name, version and icons. */
object AiEffectProcessor {
    @JvmStatic
    fun getAppName(): String = AppInfo.getAppName()

    @JvmStatic
    fun appName(): String = AppInfo.getAppName()

    @JvmStatic
    fun getVersionName(): String = AppInfo.getVersionName()

    @JvmStatic
    fun getAppIcon(): Drawable = AppInfo.getAppIcon()

    /** The text shown for the package [packageName]: its installed label. */
    @JvmStatic
    fun forPackageName(packageName: String): String = AppInfo.labelOf(packageName)

    /** The app's default icon. */
    @JvmStatic
    fun defaultDrawable(): Drawable = AppInfo.getAppIcon()

    /**
     * The icon of the launcher entry now in use when it differs from the app's default icon (an enabled
     * alternative launcher alias), else null.
     */
    @JvmStatic
    fun customDrawable(): Drawable? {
        val app = AppUtils.getApplication()
        val pm = app.packageManager
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = pm.queryIntentActivities(launch, 0).firstOrNull()?.activityInfo ?: return null
        return if (info.iconResource != 0 && info.iconResource != app.applicationInfo.icon) info.loadIcon(pm) else null
    }
}

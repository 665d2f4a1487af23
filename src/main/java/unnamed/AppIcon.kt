package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.DrawableRes

/**
 * One launcher icon the user can pick: its picture and the launcher activity (an alias in the
 * manifest) that shows it. The icon in use is the alias that is enabled.
 */
data class AppIcon(@param:DrawableRes val iconRes: Int, val activityName: String) {

    private fun component(context: Context) = ComponentName(context.packageName, activityName)

    /** Whether this icon's alias is enabled, by the user's switch or, if never switched, by the manifest. */
    fun isEnabled(context: Context): Boolean {
        val pm = context.packageManager
        return when (pm.getComponentEnabledSetting(component(context))) {
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> true
            PackageManager.COMPONENT_ENABLED_STATE_DEFAULT -> try {
                pm.getActivityInfo(component(context), PackageManager.MATCH_DISABLED_COMPONENTS).enabled
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
            else -> false
        }
    }

    fun enable(context: Context) = setState(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED)

    fun disable(context: Context) = setState(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED)

    private fun setState(context: Context, state: Int) {
        context.packageManager.setComponentEnabledSetting(component(context), state, PackageManager.DONT_KILL_APP)
    }
}

// Stand-in for material3-window-size-class (not served here): sorts the activity's window into compact, medium or
// expanded by its width and height in dp, and sorts it again when the configuration changes.
@file:JvmName("AndroidWindowSizeClass_androidKt")

package androidx.compose.material3.windowsizeclass

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration

/** The size class of the activity's window; read again on each configuration change. */
@Composable
fun calculateWindowSizeClass(activity: Activity): WindowSizeClass {
    LocalConfiguration.current
    val density = activity.resources.displayMetrics.density
    val bounds = activity.windowManager.currentWindowMetrics.bounds
    return WindowSizeClass(bounds.width() / density, bounds.height() / density)
}

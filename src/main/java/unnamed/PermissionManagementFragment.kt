package unnamed

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ralbenex.account.virtualfragment.PermissionManagementRoute
import com.ralbenex.commont.base.activity.BaseActivity

/**
 * The permission management page inside the user center, as PermissionManagementActivity shows it
 * on its own: a granted permission opens the app's system settings (it can't be withdrawn at
 * runtime), a missing one is requested.
 */
class PermissionManagementFragment : VirtualFragmentContent<PermissionManagementRoute>() {

    @Composable
    override fun render(values: PaddingValues, route: PermissionManagementRoute) {
        val settingsLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { }
        Box(modifier = Modifier.padding(values)) {
            PermissionManagementScreen(
                onBack = {
                    if (!BaseActivity.isFastClick()) pop()
                },
                onItemClick = { permission ->
                    val activity = activity
                    if (activity != null && !BaseActivity.isFastClick()) {
                        if (permission.isGranted) {
                            settingsLauncher.launch(PermissionUtils.getAppDetailsSettingsIntent(activity))
                        } else {
                            PermissionHelper.request(activity, { }, *permission.permissions)
                        }
                    }
                }
            )
        }
    }
}

/*
 * Shows a Compose permission list and routes each tap by grant state. A granted item opens the
 * app's system details settings through a result launcher, and an ungranted item asks for its
 * permissions through PermissionHelper. The launcher is registered in onCreate, so openAppSettings
 * can only work once onCreate has run.
 */
package com.ralbenex.account.permission

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ComposeView
import androidx.core.app.ActivityCompat
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.activity.BaseComposeActivity
import unnamed.AppFeatures
import unnamed.PermissionItem
import unnamed.PermissionManagementScreen
import unnamed.PermissionHelper
import unnamed.PermissionUtils

class PermissionManagementActivity : BaseComposeActivity() {

    /**
     * Assigned in onCreate, and reading it before then throws
     * UninitializedPropertyAccessException. Its result callback is empty, so coming back from
     * settings runs nothing here.
     */
    lateinit var applicationDetailsSettingsLauncher: ActivityResultLauncher<Intent>

    override fun getPageTitle(): String = "权限管理"

    /**
     * Sets the Compose content directly on the activity and returns null instead of handing back a
     * view.
     */
    override fun createComposeView(inflater: LayoutInflater, savedInstanceState: Bundle?): ComposeView? {

        setContent {
            PermissionManagementScreen(
                onBack = {
                    // 防止重复点击
                    if (!BaseActivity.isFastClick()) {
                        ActivityCompat.finishAfterTransition(this)
                    }
                },
                onItemClick = { permission ->
                    if (!BaseActivity.isFastClick()) {
                        // Granted items lead to system settings, and only ungranted ones go
                        // through a runtime request.
                        if (permission.isGranted) {
                            openAppSettings()
                        } else {
                            requestPermissions(permission)
                        }
                    }
                }
            )
        }
        return null
    }

    private fun requestPermissions(permission: PermissionItem) {

        // Passes all permission strings of the item in one request, with an empty completion
        // callback.
        PermissionHelper.request(this, { }, *permission.permissions)
    }

    fun openAppSettings() {
        val intent = PermissionUtils.getAppDetailsSettingsIntent(this)
        applicationDetailsSettingsLauncher.launch(intent)
    }

    override fun onInitUI(savedInstanceState: Bundle?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        // Registered during onCreate because the Activity Result API needs launchers to exist
        // before the activity reaches STARTED.
        applicationDetailsSettingsLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { }

        // Logs the requested permissions only in debug builds.
        if (AppFeatures.isDebugBuildCached()) {
            PermissionUtils.logRequestedPermissions(this)
        }
    }

}

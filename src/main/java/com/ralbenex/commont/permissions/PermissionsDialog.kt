/*
 * Shows a dialog that cannot be cancelled, lists the missing permissions and turns the user's
 * answer into one Boolean passed to onResult. Confirm does one of two things. Normally it starts a
 * runtime request, through a preset PermissionCallback if one is set or through PermissionHelper
 * with this dialog as the handler. Once permanentDenied is set, it opens the app's settings page
 * instead and checks the permissions again on return. The handler overrides show the dialog again
 * in rationale or permanently-denied mode, or report success. An optional top tips dialog is
 * created lazily and closed together with this one.
 */
package com.ralbenex.commont.permissions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.activity.result.contract.ActivityResultContract
import com.ralbenex.commont.R
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.dialog.BaseDialog
import com.ralbenex.commont.databinding.DialogPermissionsBinding
import unnamed.DensityUtils2
import unnamed.LogUtils2
import unnamed.PermissionCallback
import unnamed.PermissionChecker
import unnamed.PermissionDenialHandler
import unnamed.PermissionDialogActions
import unnamed.PermissionHelper
import unnamed.PermissionUtils

@Suppress("KotlinConstantConditions")
class PermissionsDialog(val activity: Activity, val permissions: Array<String>, onResult: (Boolean) -> Unit) : BaseDialog<DialogPermissionsBinding>(activity), PermissionDenialHandler,
    View.OnClickListener, PermissionDialogActions {

    init {
        setOwnerActivity(activity)
    }

    /**
     * Created on first access; its missing-permission text fills both this dialog's content and
     * the top tips dialog.
     */
    private val permissionsRequest by lazy { PermissionChecker(activity, *permissions) }

    /**
     * Single exit point: it reports the result, then closes whichever window is open. If this
     * dialog is showing, dismiss() also closes the tips dialog through the override below. If this
     * dialog is already hidden, for example after a button click, only the tips dialog needs
     * closing.
     */
    private val resultCallback : (Boolean) -> Unit = {
        onResult(it)
        if (isShowing) {
            dismiss()
        } else {
            topTipsDialog?.dismiss()
        }
    }

    /**
     * Picks the confirm action and label: false requests the permissions, true sends the user to
     * the settings page.
     */
    var permanentDenied = false
    private var topTipsEnabled = false
    /**
     * Cached after it is first built, so later calls reuse and close the same instance.
     */
    private var topTipsDialog: TopPermissionsTipsDialog? = null
    var callback: PermissionCallback? = null


    override fun getLayoutId(): Int = R.layout.dialog_permissions

    override fun initView() {
        // Back presses and outside touches are disabled, so the dialog closes only through its
        // buttons or the handler calls.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        updatePositiveText()
        binding.cancel.setText(R.string.permission_negative)
        binding.content.setText(permissionsRequest.buildMissingMessages())
        binding.cancel.setOnClickListener(this)
        binding.confirm.setOnClickListener(this)
    }

    private fun updatePositiveText() {
        // permission_positive labels the settings route and permission_positive1 labels a fresh
        // request.
        val positiveTextId = if (permanentDenied) {
            R.string.permission_positive
        } else {
            R.string.permission_positive1
        }
        binding.confirm.setText(positiveTextId)
    }

    private fun onPermissionResult(granted: Boolean?) {
        // A null result from the launcher counts as not granted.
        resultCallback(granted == true)
    }

    // Opens the app's system settings page and re-checks the permissions on return.
    private fun getToSetting(activity: BaseActivity<*>) {
        activity.launchForResult(permissions, object : ActivityResultContract<Array<String>, Boolean>() {
            override fun createIntent(context: Context, input: Array<String>): Intent {
                return Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", activity.packageName, null))
            }

            override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
                // The result code is ignored; the grant state is read again after the user comes
                // back from settings.
                return PermissionUtils.arePermissionsGrantedPartial(activity, true, *permissions)
            }
        }, ::onPermissionResult)
    }

    private fun getTopTipsDialog(): TopPermissionsTipsDialog? {
        // Returns null while tips are off, so every ?. call on the result does nothing.
        if (!topTipsEnabled) {
            return null
        }
        return try {
            var dialog = topTipsDialog
            if (dialog == null) {
                dialog = TopPermissionsTipsDialog(activity).setMessage(permissionsRequest.buildMissingMessages())
                topTipsDialog = dialog
            }
            dialog
        } catch (_: Exception) {
            null
        }
    }

    private fun requestPermissions() {
        LogUtils2.d3(callback)
        val presetCallback = callback
        // A preset callback takes over the whole request, and this method does nothing more.
        if (presetCallback != null) {
            presetCallback.proceed()
            return
        }
        val host = ownerActivity as? BaseActivity<*>
        // Without a BaseActivity owner the request cannot be launched, so the flow ends as denied.
        if (host == null) {
            resultCallback(false)
            return
        }
        PermissionHelper.requestPermissions(
            host,
            1,
            this,
            *permissions
        )
    }

    /**
     * Builder-style setter; it must be called before showTopTips or a confirm click for tips to
     * appear.
     */
    fun setTopTipsEnabled(enabled: Boolean): PermissionsDialog {
        topTipsEnabled = enabled
        return this
    }

    override fun showWithCallback(callback: PermissionCallback) {
        this.callback = callback
        show()
    }

    override fun showPermanentDenied() {
        permanentDenied = true
        show()
    }

    override fun cancel() {
        super.cancel()
        topTipsDialog?.cancel()
    }

    override fun dismiss() {
        super.dismiss()
        topTipsDialog?.dismiss()
    }

    override fun showTopTips() {
        // Shown after a delay of 500 ms through scheduleShow.
        getTopTipsDialog()?.scheduleShow(500L)
    }

    override fun show() {
        // Refreshes the confirm label so that showing the dialog again after showRationale or
        // showPermanentDenied matches permanentDenied; skipped while contentReady is false.
        if (contentReady) {
            updatePositiveText()
        }
        super.show()
        // Hides the tips once this dialog is visible again.
        topTipsDialog?.dismiss()
    }

    override fun showRationale() {
        permanentDenied = false
        show()
    }

    override fun notifyGranted() {
        resultCallback(true)
    }

    override fun onClick(v: View?) {
        var shouldShowTopDialog = false
        when (v?.id) {
            R.id.cancel -> resultCallback(false)
            R.id.confirm -> {
                if (!permanentDenied) {
                    shouldShowTopDialog = true
                    requestPermissions()
                } else {
                    (ownerActivity as? BaseActivity<*>)?.let(::getToSetting) ?: {
                        resultCallback(false)
                    }()
                }
            }
        }
        // Both buttons close the dialog, so the request or the settings page runs with the dialog
        // hidden.
        dismiss()
        if (shouldShowTopDialog) {
            // Tips are scheduled only on the runtime-request route, not on cancel or on the
            // settings route.
            getTopTipsDialog()?.scheduleShow(500L)
        }
    }

    override fun getBackgroundDrawable(): Drawable {
        val cornerRadius = DensityUtils2.dp2Px(context, 6F)
        // The eight radii are the x and y values for each of the four corners, all 6 dp (for
        // example 18 px at density 3). With no inset the whole shape is filled.
        return ShapeDrawable(RoundRectShape(FloatArray(8) { cornerRadius.toFloat() }, null, null)).also { drawable ->
            drawable.setTint(Color.WHITE)
        }
    }
}

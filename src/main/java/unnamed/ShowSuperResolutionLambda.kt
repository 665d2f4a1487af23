/*
 * Shows a super-resolution dialog over the top activity and returns its Boolean result. VIP users
 * get SuperResolutionDialog and others get GoogleSuperResolutionDialog. A false result that comes
 * with a dialog error posts an unlock-failure toast.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.commont.unlock.dialog.ComposeResultDialog
import com.ralbenex.photoeraser.PhotoEraserActivity
import com.ralbenex.photoeraser.R
import com.ralbenex.photoeraser.controller.deleteobject.superresolution.GoogleSuperResolutionDialog
import com.ralbenex.photoeraser.controller.deleteobject.superresolution.SuperResolutionDialog
import com.ralbenex.photoeraser.controller.deleteobject.superresolution.SuperResolutionState

class ShowSuperResolutionLambda(private val requestCode: Int) {

    /**
     * Only the two known dialog types expose error; any other subclass yields null, so no toast
     * follows for it.
     */
    private fun ComposeResultDialog<Boolean, SuperResolutionState>.findError() = when (this) {
        is SuperResolutionDialog -> this.error
        is GoogleSuperResolutionDialog -> this.error
        else -> null
    }

    /**
     * 弹出超分弹窗并返回其结果，失败时视为 false。
     */
    suspend operator fun invoke(): Boolean {
        // Without a top AppCompatActivity nothing is shown and false is returned.
        val activity = ActivityStack.getTopActivity() as? AppCompatActivity ?: return false
        if (activity is PhotoEraserActivity) {
            activity.onBeforeSuperResolution()
        }
        // The state flag is true only for requestCode 16.
        val request = SuperResolutionState(requestCode == 16)
        val dialog: ComposeResultDialog<Boolean, SuperResolutionState> =
            if (VipManager.getInstance().isVip()) SuperResolutionDialog(activity)
            else GoogleSuperResolutionDialog(activity)
        // A failed showForResult collapses to false through getOrDefault.
        val result = dialog.showForResult(request).getOrDefault(false)
        if (!result && dialog.findError() != null) {
            MessageBus.INSTANCE.postToastRes(R.string.pe_effect_super_resolution_unlock_fail, 2000, PhotoEraserActivity::class.java)
        }
        return result
    }
}

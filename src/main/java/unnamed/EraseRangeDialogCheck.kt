/*
 * Shows a cancelable warning dialog over the top activity and suspends until the dialog closes. It
 * then asks the unlock helper for the final answer, but only when the handler registered through
 * setOnThirdButton ran; every other path returns false.
 */
package unnamed

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ralbenex.commont.dialog.DialogBuildFactory
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.photoeraser.PhotoEraserActivity

suspend fun eraseRangeDialogCheck(value:String): Boolean {
    // Returns false without showing anything when there is no top activity or it is not an
    // AppCompatActivity.
    val activity = ActivityStack.getTopActivity() as? AppCompatActivity ?: return  false
    if (activity is PhotoEraserActivity) {
        activity.prepareForDialog()
    }
    // Set only inside the button handler and read after awaitDismiss, so it records what happened
    // while the dialog was open.
    var isResult = false


    val builder = DialogBuildFactory(activity).newTextDialogBuilder()


    val dialog = builder.setActionTextOnly(
            StringResolver2.formatString(
                com.ralbenex.photoeraser.R.string.erase_effect_range_to_small,
                value,
            )
        ).setCancelButtonRes(com.ralbenex.commont.R.string.dialog_cancel)
            .setConfirmButtonRes(com.ralbenex.commont.R.string.dialog_ie_vip_subscribe).build()
        .apply { this.dialog.setCancelable(true) }
        .setOnThirdButton {
        d,_->
        isResult = true
        d.initView()
        val builder = d.builder
        LogUtils2.e3("test_",builder.messageView.visibility == View.VISIBLE)

    }
    dialog.awaitDismiss()


    LogUtils2.e3("test_",isResult)
    if (!isResult) return false

    return UnlockHelper.getInstance().awaitUnlockFromCurrentActivity()

}

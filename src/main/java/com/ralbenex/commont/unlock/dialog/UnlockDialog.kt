/*
 * Presents a modal that offers share or video unlocking for a numeric unlock type and can report
 * the outcome through a Deferred. A request call sets the flags, shows the dialog and stores a
 * CompletableDeferred, which the dismiss or cancel listeners complete. show() reads unlockType and
 * both flags to pick visibilities and texts, registers the dialog with UnlockHelper, then shows
 * it. The buttons dismiss the dialog before handing off to UnlockHelper.
 */
package com.ralbenex.commont.unlock.dialog

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.R
import com.ralbenex.commont.base.dialog.BaseDialog
import com.ralbenex.commont.databinding.DialogUnlockBinding
import com.ralbenex.commont.dialog.LoadDialog
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.commont.unlock.data.UnlockData
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch
import unnamed.LogUtils2
import unnamed.StringResolver2

class UnlockDialog(val activity: AppCompatActivity) :
    BaseDialog<DialogUnlockBinding>(activity) {

    /**
     * A value of -1 selects the default layout in show(); any other value selects the typed
     * layout.
     */
    var unlockType = -1

    /**
     * Set from canShareUnlock. In show(), true hides the close image and title and reveals the
     * launcher image.
     */
    val unlockedFlag = ObservableBoolean()
    val lockedFlag = ObservableBoolean()

    val defaultMode = ObservableBoolean()

    /**
     * Result of the latest request; cleared once completed, so later closes do nothing.
     */
    private var pendingResult: CompletableDeferred<Boolean>? = null

    /**
     * The default type keeps the current unlockType. The dialog is already visible when the
     * deferred is created.
     */
    fun requestUnlock(data: UnlockData, type: Int = unlockType): Deferred<Boolean> {
        applyUnlockData(data, type)
        val result = CompletableDeferred<Boolean>()
        pendingResult = result
        // Closing the dialog completes the pending result with false
        setOnDismissListener(::onDismissFinish)
        setOnCancelListener(::onCancelFinish)
        return result
    }

    fun requestDefaultUnlock(type: Int): Deferred<Boolean> {
        applyDefaultMode(type)
        val result = CompletableDeferred<Boolean>()
        pendingResult = result
        // Closing the dialog completes the pending result with false
        setOnDismissListener(::onDismissAsyncFinish)
        setOnCancelListener(::onCancelAsyncFinish)
        return result
    }

    /**
     * Detaches itself after completing the result, so it acts on a single close.
     */
    private fun onDismissFinish(di: DialogInterface?) {
        completePending(false)
        setOnDismissListener(null)
    }

    private fun onCancelFinish(di: DialogInterface?) {
        completePending(false)
        setOnCancelListener(null)
    }

    private fun onDismissAsyncFinish(di: DialogInterface?) {
        completePending(false)
        setOnDismissListener(null)
    }

    private fun onCancelAsyncFinish(di: DialogInterface?) {
        completePending(false)
        setOnCancelListener(null)
    }

    fun applyUnlockData(data: UnlockData, type: Int = unlockType) {
        unlockType = type
        unlockedFlag.set(data.canShareUnlock(type))
        lockedFlag.set(data.canVideoUnlock(type))
        show()
    }

    /**
     * Both flags are false, so with type 3 show() takes the typed branch: close and title stay
     * visible and the launcher is hidden.
     */
    fun applyDefaultMode(type: Int) {
        unlockType = type
        unlockedFlag.set(false)
        lockedFlag.set(false)
        show()
    }

    override fun getLayoutId(): Int = R.layout.dialog_unlock

    /**
     * The dialog width is 80% of the activity's decor view, e.g. 1080 px gives 864, and its height
     * wraps content. Assigning the binding variable exposes this dialog to the layout.
     */
    override fun initView() {
        window?.apply {
            attributes.windowAnimations = R.style.CustomDialog_tran
            val width = (activity.window.decorView.width * 0.8).toInt()
            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        binding.unlockDialog = this
    }

    override fun show() {

        // Default mode forces both flags to false whatever the data says, hides close and title,
        // and shows the launcher image.
        if (unlockType == -1) {
            defaultMode.set(true)
            unlockedFlag.set(false)
            lockedFlag.set(false)

            binding.apply {
                closeImage.visibility = View.GONE
                launcherImage.visibility = View.VISIBLE
                titleText.visibility = View.GONE
                contentText.setText(R.string.share_app_unclok_function)
            }
            UnlockHelper.getInstance().addOpenDialog(this)
            super.show()
            return
        }

        defaultMode.set(false)

        binding.closeImage.visibility = if (unlockedFlag.get()) View.GONE else View.VISIBLE
        binding.titleText.visibility = if (unlockedFlag.get()) View.GONE else View.VISIBLE
        binding.launcherImage.visibility = if (unlockedFlag.get()) View.VISIBLE else View.GONE

        // Only type 5 takes the second branch; every other typed value gets the lock texts.
        if (unlockType != 5) {
            binding.run {
                titleText.setText(R.string.share_app_tag_lock)

                // A positive count is formatted into the message, e.g. 2 yields share_app_content2
                // with 2. Zero or less uses the fixed lock text.
                val ret = UnlockHelper.remainingFreeCount(unlockType)
                if (ret > 0) {
                    contentText.text =
                        StringResolver2.getString(R.string.share_app_content2, ret)
                } else {
                    contentText.setText(R.string.share_app_content_lock)
                }

                discountCard.setText(R.string.share_app_btn_shape_lock)
                priceCard.setText(R.string.share_app_btn_video_lock)
            }
        } else {
            binding.run {
                titleText.setText(R.string.share_app_tag)
                contentText.setText(R.string.share_app_content)
                discountCard.setText(R.string.share_app_btn_share)
                priceCard.setText(R.string.share_app_btn_video)
            }
        }
        UnlockHelper.getInstance().addOpenDialog(this)
        super.show()
    }

    /**
     * Created on the first video click and reused after that; it is not cancelable.
     */
    val loadDialog: LoadDialog by lazy {
        createLoadDialog()
    }

    private fun createLoadDialog(): LoadDialog {
        return LoadDialog(activity).apply {
            setCancelable(false)
        }
    }


    /**
     * Dismissing fires any listener installed by a request, which completes its result with false.
     */
    fun onShareClick(view: View) {
        dismiss()
        UnlockHelper.getInstance().shareUnlock(activity, unlockType)
    }

    fun onVideoClick(view: View) {
        dismiss()
        UnlockHelper.getInstance().videoUnlock(activity, unlockType, loadDialog)
    }

    // Shows this dialog again with the helper's unlock data when the helper call returns false
    fun onRetryClick(view: View) {
        this.dismiss()
        // Runs in the activity's lifecycle scope. Exceptions from the helper are logged, not
        // rethrown.
        activity.lifecycleScope.launch {
            try {
                val ret = UnlockHelper.getInstance().awaitUnlockDialog(activity)
                if (!ret) {
                    applyUnlockData(UnlockHelper.getInstance().unlockData)
                }
            } catch (e: Exception) {
                LogUtils2.error("test_", e)
            }
        }
    }

    /**
     * Does nothing when no request is pending; the isCompleted check avoids completing twice.
     */
    private fun completePending(granted: Boolean) {
        val result = pendingResult ?: return
        if (!result.isCompleted) {
            result.complete(granted)
        }
        pendingResult = null
    }

}

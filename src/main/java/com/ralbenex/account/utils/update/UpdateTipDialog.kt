package com.ralbenex.account.utils.update

import android.app.Dialog
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ralbenex.usercenter.databinding.DialogUpdateTipBinding

/** The dialog that offers an app update over [activity] (UpdateManager's prompt). */
class UpdateTipDialog(private val activity: FragmentActivity) {

    /**
     * Shows [content] (the change log). The update button closes the dialog and runs [onUpdate]. A
     * forced update has no cancel button and cannot be dismissed otherwise.
     */
    fun showTip(content: String, isForceUpdate: Boolean, onUpdate: () -> Unit) {
        val binding = DialogUpdateTipBinding.inflate(activity.layoutInflater)
        val dialog = Dialog(activity)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(binding.root)
        dialog.setCancelable(!isForceUpdate)
        binding.content.text = content
        binding.cancel.visibility = if (isForceUpdate) View.GONE else View.VISIBLE
        binding.cancel.setOnClickListener { dialog.dismiss() }
        binding.tvUpdate.setOnClickListener {
            dialog.dismiss()
            onUpdate()
        }
        dialog.show()
    }
}

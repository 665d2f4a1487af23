/*
 * Shows a dialog with one text field for naming a new album. Each edit runs the caller's validator
 * to show or hide the error line, and blank text dims the save button. Save goes through confirm
 * and then tryConfirm. Only valid, non-blank text reaches onConfirm and closes the dialog. The
 * keyboard is raised after the dialog shows and hidden before it is dismissed.
 */
package com.ralbenex.album.manager

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.ralbenex.album.R
import com.ralbenex.album.databinding.DialogAddAlbumsBinding
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.dialog.BaseDialog
import unnamed.FragmentUtils
import unnamed.LogUtils2
import unnamed.ShakeAnimator

/**
 * Both validator and onConfirm receive the raw field text. The validator runs on every non-blank
 * edit as well as on save.
 */
open class AddAlbumsDialog(
    context: Context,
    val validator: (String) -> Boolean,
    val onConfirm: (String) -> Unit
) : BaseDialog<DialogAddAlbumsBinding>(context) {

    private fun onConfirmClick(v: View) {
        confirm()
    }

    private fun onCancelClick(v: View) {
        dismiss()
    }

    override fun getLayoutId(): Int = R.layout.dialog_add_albums

    override fun show() {
        // Save starts dimmed because the field is taken as empty on open. The button stays
        // clickable, and tryConfirm rejects blank text.
        binding.saveButton.alpha = 0.5F
        super.show()
        FragmentUtils.showKeyboard(binding.inputEdit)
    }

    override fun dismiss() {
        FragmentUtils.hideKeyboard(binding.inputEdit)
        super.dismiss()
    }

    override fun initView() {

        BaseActivity.setClickListener(binding.cancelButton) { onCancelClick(it) }
        BaseActivity.setClickListener(binding.saveButton) { onConfirmClick(it) }

        binding.errorText.text = "*%s".format(context.getText(R.string.album_new_albums_error))
        binding.inputEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(value: Editable?) {

                val input = value?.toString()
                // Blank text hides the error instead of flagging it, because blankness is only
                // rejected when saving.
                if (input.isNullOrBlank()) {
                    binding.errorText.visibility = View.GONE
                    binding.saveButton.alpha = 0.5F
                    return
                }
                binding.saveButton.alpha = 1F
                updateErrorVisibility(input)
            }
        })
    }

    open fun confirm(): Boolean {
        val confirmed = tryConfirm()
        LogUtils2.log(confirmed, binding.inputEdit.text)
        // A failed save with blank text does nothing visible. Only a rejected non-blank name
        // shakes the window and shows the error.
        if (!confirmed && !binding.inputEdit.text.isNullOrBlank()) {
            window?.let {
                it.decorView?.let { decor ->
                    try {
                        // Any exception from the shake is swallowed, so the error line below is
                        // still made visible.
                        ShakeAnimator.INSTANCE.startShake(decor)
                    } catch (e: Exception) {
                    }
                }
            }
            binding.errorText.visibility = View.VISIBLE
        }
        return confirmed
    }


    open fun updateErrorVisibility(input: String) {
        binding.errorText.visibility = if (!validator(input)) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }


    fun tryConfirm(): Boolean {
        val input = binding.inputEdit.text?.toString()
        if (input.isNullOrBlank()) {
            return false
        }

        return if (validator(input)) {
            // onConfirm runs before dismiss, so the callback sees the dialog still open.
            onConfirm(input)
            dismiss()
            true
        } else {
            false
        }
    }
}

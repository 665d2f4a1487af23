/*
 * Dialog for entering a password to lock or unlock an album. showWithValidator sets the mode, the
 * check and the length limit, then update resets the texts and the input before show raises the
 * keyboard. The input carries the character filter and a length filter. The save button stays
 * disabled until six characters are typed, and a failed check or a rejected character brings up
 * the error line. The entered password reaches the caller only through the validator.
 */
package com.ralbenex.album.manager.photoalbum.lock

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.ralbenex.album.R
import com.ralbenex.album.databinding.DialogLockAlbumsBinding
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.dialog.BaseDialog
import unnamed.FragmentUtils
import unnamed.MaxLengthInputFilter

class LockAlbumsDialog(context: Context) :
    BaseDialog<DialogLockAlbumsBinding>(context),
    AlbumPasswordFilter.InvalidCharListener {

    private var isLockMode = true
    /**
     * The default accepts anything, so before showWithValidator any non-blank password just closes
     * the dialog.
     */
    private var passwordValidator: (String) -> Boolean = Companion::acceptAnyPassword
    /**
     * Set when the validator rejects a save; updateErrorVisibility reads it and clears it.
     */
    private var hasError = false
    /**
     * Lazy, so initView, which attaches the filters, and showWithValidator, which changes the
     * limit, work on the same instances.
     */
    private val lengthFilter by lazy { this.createLengthFilter() }
    private val passwordFilter by lazy { this.createPasswordFilter() }

    /**
     * Appends the filter after any existing ones rather than replacing them; initView adds the
     * character filter first, then the length filter.
     */
    fun addInputFilter(text: EditText, filter: InputFilter) {
        val oldFilters = text.filters
        val filters = if (oldFilters.isNullOrEmpty()) {
            arrayOf(filter)
        } else {
            Array(oldFilters.size + 1) { index ->
                when (index) {
                    in oldFilters.indices -> oldFilters[index]
                    else -> filter
                }
            }
        }
        text.filters = filters
    }

    override fun getLayoutId(): Int = R.layout.dialog_lock_albums

    override fun initView() {
        val clickHelper = BaseActivity
        clickHelper.setClickListener(binding.cancelButton) {
            dismiss()
        }
        clickHelper.setClickListener(binding.saveButton) {
            // Blank input is ignored; a false validator result shows the password error and keeps
            // the dialog open.
            val passText = binding.passwordInput.text?.toString()
            if (passText.isNullOrBlank()) {
                return@setClickListener
            }
            val validation = passwordValidator(passText)
            if (!validation) {
                hasError = true
                binding.errorText.setText(R.string.album_password_error)
                binding.errorText.visibility = View.VISIBLE
            } else {
                dismiss()
            }
        }
        addInputFilter(binding.passwordInput, passwordFilter)
        addInputFilter(binding.passwordInput, lengthFilter)
        binding.passwordInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Five characters leave save disabled, and six enable it.
                val textLength = s?.toString()?.length ?: 0
                if (textLength < 6) {
                    disableView(binding.saveButton)
                } else {
                    enableView(binding.saveButton)
                }
            }
        })
    }

    override fun onInvalidCharacterEntered() {
        updateErrorVisibility()
    }

    /**
     * Both helpers act only when the state actually changes, dimming a disabled view to half
     * opacity.
     */
    fun disableView(view: View) {
        if (view.isEnabled) {
            view.alpha = 0.5f
            view.isEnabled = false
        }
    }

    fun enableView(view: View) {
        if (!view.isEnabled) {
            view.alpha = 1f
            view.isEnabled = true
        }
    }

    fun showWithValidator(
        lockMode: Boolean,
        maxLength: Int? = 20,
        validator: (String) -> Boolean
    ) {
        isLockMode = lockMode
        passwordValidator = validator
        // The limit never drops below 20: null or 8 gives 20, while 30 gives 30.
        if (maxLength == null) {
            lengthFilter.setMaxLength(20)
        } else {
            lengthFilter.setMaxLength(maxLength.coerceAtLeast(20))
        }
        // update runs before show so the previous input, error and button state are cleared on
        // every showing.
        update()
        show()
    }

    private fun update() {
        hasError = false
        // Clearing the text fires afterTextChanged, and the explicit disable below also covers
        // input that was already empty.
        binding.passwordInput.text?.clear()
        if (isLockMode) {
            binding.errorText.setText(
                "*%s".format(
                    context.getText(R.string.album_lock_error)
                )
            )
            binding.saveButton.setText(R.string.album_lock)
            binding.titleText.setText(R.string.album_lock_album)
            binding.contentText.setText(R.string.album_lock_tip)
        } else {
            binding.errorText.setText(
                "*%s".format(
                    context.getText(R.string.album_unlock_error)
                )
            )
            binding.saveButton.setText(R.string.album_unlock)
            binding.titleText.setText(R.string.album_unlock_album)
            binding.contentText.setText(R.string.album_unlock_tip)
        }
        binding.errorText.visibility = View.GONE
        disableView(binding.saveButton)
    }

    /**
     * After a failed save, a rejected character swaps the password error for the mode's error
     * message and clears the flag. Otherwise it makes visible whatever errorText already holds,
     * which update set to that same mode message.
     */
    fun updateErrorVisibility() {
        if (hasError) {
            if (isLockMode) {
                binding.errorText.setText(
                    "*%s".format(
                        context.getText(R.string.album_lock_error)
                    )
                )
            } else {
                binding.errorText.setText(
                    "*%s".format(
                        context.getText(R.string.album_unlock_error)
                    )
                )
            }
            hasError = false
        } else {
            binding.errorText.visibility = View.VISIBLE
        }
    }

    /**
     * The keyboard is raised after the dialog is on screen, and dismiss hides it before calling
     * super.dismiss.
     */
    override fun show() {
        super.show()
        FragmentUtils.showKeyboard(binding.passwordInput)
    }

    override fun dismiss() {
        FragmentUtils.hideKeyboard(binding.passwordInput)
        super.dismiss()
    }

    private fun createLengthFilter(): MaxLengthInputFilter {
        return MaxLengthInputFilter(20)
    }

    private fun createPasswordFilter(): AlbumPasswordFilter {
        return AlbumPasswordFilter(this, false)
    }

    companion object {
        @JvmStatic
        private fun acceptAnyPassword(ignored: String): Boolean = true
    }
}

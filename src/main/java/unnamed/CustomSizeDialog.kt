/*
 * A dialog that edits an output width and height as a linked pair, keeping the ratio of the
 * initial size, so that typing in one field rewrites the other. setupViews fills both fields,
 * resets the shared last values to the initial size, and wires the two text watchers and the
 * buttons. Confirm parses both fields as Int, stores them in the companion fields, passes them to
 * afterConfirmListener and dismisses. show refills the fields from those companion values before
 * the dialog appears.
 */
package unnamed

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.ralbenex.exporter.R
import com.ralbenex.exporter.databinding.DialogSaveCustomBinding

class CustomSizeDialog(
    context: Context,
    private val initialWidth: Int,
    private val initialHeight: Int,
    val afterConfirmListener: (width: Int, height: Int) -> Unit
) :
    BindingDialog<DialogSaveCustomBinding>(context) {

    /**
     * Shared by every instance of the dialog, not held per dialog.
     */
    companion object {
        // 对话框再次展示时填充的宽高
        var lastWidth = 0
        var lastHeight = 0
    }

    override fun getLayoutId(): Int = R.layout.dialog_save_custom

    override fun setupViews() {
        // 重置为初始值
        lastWidth = initialWidth
        lastHeight = initialHeight
        binding.edSaveWidth.setText(initialWidth.toString())
        binding.edSaveHeight.setText(initialHeight.toString())
        binding.edSaveWidth.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, end: Int, after: Int) {
                // Set only by the empty-field branch below, so the watcher skips the one callback
                // caused by its own setText("0") and clears the flag for the next edit.
                if (suppressWidthListener) {
                    suppressWidthListener = !suppressWidthListener
                    return
                }
                // Only edits in the focused field propagate, so when the other watcher rewrites
                // this field, this watcher does not write back and the two watchers do not loop.
                if (binding.edSaveWidth.isFocused) {
                    if (s.isNotEmpty()) {
                        val inputWidth = s.toString().toFloatOrNull()
                        inputWidth?.let {
                            // Height follows width through the initial ratio and is truncated:
                            // with an initial 1920x1080 the ratio is about 1.778, so typing 960
                            // gives 540. Text that does not parse as a float leaves the height
                            // unchanged.
                            binding.edSaveHeight.setText((it / aspectRatio).toInt().toString())
                        }
                    } else {
                        // A cleared width field is refilled with 0 and the height is set to 0, and
                        // the flag makes this watcher ignore its own refill.
                        suppressWidthListener = true
                        binding.edSaveHeight.setText((0f * aspectRatio).toInt().toString())
                        binding.edSaveWidth.setText("0")
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        binding.edSaveHeight.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, end: Int, after: Int) {
                if (suppressHeightListener) {
                    suppressHeightListener = !suppressHeightListener
                    return
                }
                if (binding.edSaveHeight.isFocused) {
                    if (s.isNotEmpty()) {
                        val inputHeight = s.toString().toFloatOrNull()
                        inputHeight?.let {
                            // Width is height times the ratio, truncated: with 1920x1080, a height
                            // of 720 gives 1280.
                            binding.edSaveWidth.setText((it * aspectRatio).toInt().toString())
                        }
                    } else {
                        suppressHeightListener = true
                        binding.edSaveWidth.setText((0f * aspectRatio).toInt().toString())
                        binding.edSaveHeight.setText("0")
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        binding.confirmButton.setOnClickListener {
            onConfirmClick(it)
        }
        binding.cancelButton.setOnClickListener {
            onCancelClick(it)
        }
    }

    /**
     * Each flag covers exactly one callback: it is set just before a field's own refill to "0" and
     * cleared by the next callback of that field's watcher.
     */
    private var suppressWidthListener = false
    private var suppressHeightListener = false
    /**
     * Computed once from the initial size; an initialHeight of 0 makes the Float division give
     * Infinity or NaN rather than throw.
     */
    private val aspectRatio: Float = initialWidth.toFloat() / initialHeight

    private fun onCancelClick(view: View) {
        dismiss()
    }

    /**
     * Both fields are read with toInt, so only whole numbers are stored and reported, and the
     * companion fields are updated before the callback runs.
     */
    private fun onConfirmClick(view: View) {
        // 回调输出
        lastWidth = binding.edSaveWidth.text.toString().toInt()
        lastHeight = binding.edSaveHeight.text.toString().toInt()
        afterConfirmListener(lastWidth, lastHeight)
        dismiss()
    }

    /**
     * Fills the fields from the companion values before the base show, so a reopened dialog shows
     * the last confirmed size instead of the initial one.
     */
    override fun show() {
        // 重新展示时，填充上次保存的值
        binding.edSaveWidth.setText(lastWidth.toString())
        binding.edSaveHeight.setText(lastHeight.toString())
        super.show()
    }
}

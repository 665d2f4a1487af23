/*
 * A FrameLayout that inflates a save-button layout, adds it as its only child and acts as a
 * Checkable. Each of the two text lines can be set from text or a string resource, and a null
 * value hides that line. setChecked updates both text lines, the indicator, the shadow and the
 * stroke, then refreshes the drawable state so that onCreateDrawableState adds state_checked. The
 * needVip flag only shows or hides the vip tag.
 */
package com.ralbenex.exporter.widget.button

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.ralbenex.exporter.databinding.LayoutSaveButtonBinding

class SaveCheckButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), Checkable {

    companion object {
        private const val visibilityGone = View.GONE
        private val checkedState = intArrayOf(android.R.attr.state_checked)
    }

    private var needVip: Boolean = false

    private var checked: Boolean = false
    /**
     * Inflated with no parent and attached in init, so any layout_ attributes on the inflated root
     * are not applied.
     */
    val binding = LayoutSaveButtonBinding.inflate(LayoutInflater.from(context))

    init {
        addView(binding.root)
    }

    fun isNeedVip(): Boolean {
        return needVip
    }

    fun setNeedVip(needVip: Boolean) {
        this.needVip = needVip
        binding.vipTag.visibility = if (needVip) View.VISIBLE else visibilityGone
    }

    fun setContents(
        content1: CharSequence? = null,
        content2: CharSequence? = null
    ) {
        bindText(binding.content1, content1)
        bindText(binding.content2, content2)
    }

    fun setContentRes(
        @StringRes content1: Int? = null,
        @StringRes content2: Int? = null
    ) {
        bindTextRes(binding.content1, content1)
        bindTextRes(binding.content2, content2)
    }

    fun getContent1() = binding.content1.text

    fun getContent2() = binding.content2.text

    /**
     * A null value hides the TextView and clears it, so getContent1 or getContent2 then returns
     * empty text.
     */
    private fun bindText(textView: TextView, content: CharSequence?) {
        if (content == null) {
            textView.visibility = visibilityGone
            textView.text = null
        } else {
            textView.visibility = View.VISIBLE
            textView.text = content
        }
    }

    override fun isChecked(): Boolean {
        return checked
    }

    /**
     * Here null means hide the line; it is not treated as resource id 0.
     */
    private fun bindTextRes(textView: TextView, @StringRes res: Int?) {
        if (res == null) {
            textView.visibility = visibilityGone
            textView.text = null
        } else {
            textView.visibility = View.VISIBLE
            textView.setText(res)
        }
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Asks for one extra slot so that merging the single state_checked entry fits in the
        // array.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) mergeDrawableStates(drawableState, checkedState)
        return drawableState
    }

    override fun setChecked(checked: Boolean) {
        // Work runs only on a real change, so repeated calls redo no view updates or refresh.
        if (this.checked != checked) {
            this.checked = checked
            binding.content1.isSelected = checked
            binding.content2.isSelected = checked
            // INVISIBLE keeps the indicator's space, so the layout does not shift when the state
            // toggles.
            binding.indicator.visibility = if (checked) View.VISIBLE else View.INVISIBLE
            binding.buttonLayout.setShadowEnabled(checked)
            // Stroke is the inverse of shadow: checked shows the shadow and unchecked shows the
            // stroke.
            binding.buttonLayout.setStrokeEnabled(!this.checked)
            refreshDrawableState()
        }
    }

    fun setContent2(@StringRes res: Int? = null) {
        bindTextRes(binding.content2, res)
    }

    /**
     * Changes only the second line and leaves content1 as it is.
     */
    fun setContent2(str: CharSequence? = null) {
        bindText(binding.content2, str)
    }

    override fun toggle() {
        // Goes through setChecked so that all the view updates run.
        isChecked = !this.checked
    }
}

/*
 * Builds a card-style button in code: an icon pinned to the start, and a main label stacked over a
 * smaller hint as a packed vertical chain. setupViews, run from init, sets up constraints, colors
 * and auto-sizing, then reads ub_icon, ub_text and ub_hint. Once setup is done, setEnabled copies
 * the enabled state onto all three children.
 */
package com.ralbenex.commont.unlock.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.ralbenex.commont.R
import com.ralbenex.commont.widget.card.CardConstraintLayout
import kotlin.jvm.JvmOverloads

/**
 * A button widget that consists of an icon, a main text, and an optional hint text.
 * The layout is vertically centered and adjusts its text size automatically.
 */
class UnlockButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = R.style.DefaultUnlockButton
) : CardConstraintLayout(context, attrs, defStyleAttr, defStyleRes), Density by Density(context) {

    /**
     * Ids are generated at runtime so the text and hint can constrain to each other without XML
     * ids.
     */
    private val iconId = View.generateViewId()
    private val textId = View.generateViewId()
    private val hintId = View.generateViewId()

    val iconView = AppCompatImageView(context)
    val textView = AppCompatTextView(context)
    val hintView = AppCompatTextView(context)

    var hint: String?
        get() = hintView.text?.toString()
        set(value) {
            hintView.text = value
        }

    var text: CharSequence?
        get() = textView.text
        set(value) {
            textView.text = value
        }

    /**
     * This stays false while setEnabled could be called before setupViews finishes, for example
     * from a superclass constructor while the child view fields are still unassigned.
     */
    private var initialized = false

    init {
        setupViews(attrs, defStyleAttr, defStyleRes)
    }

    private fun setupViews(attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) {
        val iconTint =
            ContextCompat.getColorStateList(context, R.color.unlock_icon_color)
        val textColor =
            ContextCompat.getColorStateList(context, R.color.unlock_text_color)
        // A single color rather than a state list, so the hint keeps one color whether or not it
        // is enabled.
        val hintTextColor = Color.parseColor("#99BEBEBE")

        iconView.id = iconId
        iconView.layoutParams = generateDefaultLayoutParams().apply {
            width = 20.dp.roundToPx()
            height = 20.dp.roundToPx()

            marginStart = 20.dp.roundToPx()

            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID

            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }

        iconView.imageTintList = iconTint

        textView.id = textId
        textView.layoutParams = generateDefaultLayoutParams().apply {
            // Width 0 matches constraints, so the label spans between the 50dp margins. The icon
            // ends at 20 + 20 = 40dp, which leaves a 10dp gap beside it.
            width = 0
            height = 20.dp.roundToPx()

            marginStart = 50.dp.roundToPx()
            marginEnd = 50.dp.roundToPx()

            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID

            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            // The text-to-hint and hint-to-text links form a packed chain of two 20dp rows,
            // centered as one 40dp block. An empty hint keeps its height, so the text stays above
            // center.
            bottomToTop = hintId

            verticalChainStyle = ConstraintSet.CHAIN_PACKED
        }
        textView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        textView.maxLines = 1
        // Bottom gravity plus this 0.5dp bottom padding, mirrored by the hint's top padding,
        // leaves about 1dp between the two lines.
        textView.setPadding(0, 0, 0, 0.5f.dp.roundToPx())
        textView.setTextColor(textColor)
        // Shrinks the text in 1sp steps from 12sp down to 1sp so that one line fits the resolved
        // width and the 20dp height.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            textView, 1, 12, 1, TypedValue.COMPLEX_UNIT_SP
        )

        hintView.id = hintId
        hintView.layoutParams = generateDefaultLayoutParams().apply {
            width = 0
            height = 20.dp.roundToPx()

            marginStart = 50.dp.roundToPx()
            marginEnd = 50.dp.roundToPx()

            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID

            topToBottom = textId
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }
        hintView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        hintView.maxLines = 1
        hintView.setPadding(0, 0.5f.dp.roundToPx(), 0, 0)
        hintView.setTextColor(hintTextColor)
        // The hint auto-sizes the same way but is capped at 10sp.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            hintView, 1, 10, 1, TypedValue.COMPLEX_UNIT_SP
        )

        addView(iconView)
        addView(textView)
        addView(hintView)

        // Apply attributes from XML
        if (attrs != null) {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.UnlockButton, defStyleAttr, defStyleRes)

            iconView.setImageDrawable(typedArray.getDrawable(R.styleable.UnlockButton_ub_icon))
            textView.text = typedArray.getText(R.styleable.UnlockButton_ub_text)
            hintView.text = typedArray.getText(R.styleable.UnlockButton_ub_hint)

            typedArray.recycle()
        }
        // The flag is set before syncing so that later setEnabled calls reach the children; this
        // first sync copies the current isEnabled.
        initialized = true
        setChildEnabled(isEnabled)
    }

    private fun setChildEnabled(enabled: Boolean) {
        iconView.isEnabled = enabled

        textView.isEnabled = enabled

        hintView.isEnabled = enabled
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (initialized) {
            setChildEnabled(enabled)
        }
    }
}

/*
 * Inflates a layout with a title, a content line and three SaveCheckButtons, and fills them from
 * XML attributes. A click on a button goes through onButtonClick, which may pass to changeCheck.
 * changeCheck stores checkPosition, updates the buttons and content line through applyCheck, and
 * only then tells the listener. setCheck goes straight to changeCheck, skipping the intercept
 * step.
 */
package com.ralbenex.exporter.widget.button

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.ralbenex.exporter.R
import com.ralbenex.exporter.databinding.LayoutSaveButtonGroupBinding

/**
 * A titled row of three SaveCheckButtons of which one is checked at a time. The content line
 * under the title shows the group text of the checked position.
 */
class SaveCheckButtonGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    interface OnCheckChangeListener {
        /** Called before a click checks [position]; returning true keeps the current check. */
        fun onInterceptCheck(
            group: SaveCheckButtonGroup,
            preCheck: Boolean,
            position: Int,
            preCheckPosition: Int
        ): Boolean

        fun onCheckChanged(
            group: SaveCheckButtonGroup,
            preCheck: Boolean,
            preCheckPosition: Int,
            checkPosition: Int
        )

        /** Called when the already checked button is clicked again. */
        fun onCheckedClick(group: SaveCheckButtonGroup, preCheck: Boolean, position: Int) {}
    }

    /**
     * Inflated with no parent, and attached as this view's only child in init.
     */
    val binding = LayoutSaveButtonGroupBinding.inflate(LayoutInflater.from(context))

    private val buttons = arrayOf(binding.buttonOne, binding.buttonTwo, binding.buttonThree)

    /**
     * Indexed by button position. A null entry hides the content line while that position is
     * checked.
     */
    private val groupContents = arrayOfNulls<CharSequence>(3)

    private var listener: OnCheckChangeListener? = null

    /**
     * Starts at 0, so the first button is checked when the view is built.
     */
    var checkPosition = 0
        private set

    val checkButton: SaveCheckButton
        get() = buttons[checkPosition]

    init {
        addView(binding.root)
        context.obtainStyledAttributes(attrs, R.styleable.SaveCheckButtonGroup, defStyleAttr, 0).apply {
            binding.title.text = getText(R.styleable.SaveCheckButtonGroup_groupName)
            groupContents[0] = getText(R.styleable.SaveCheckButtonGroup_groupContent1)
            groupContents[1] = getText(R.styleable.SaveCheckButtonGroup_groupContent2)
            groupContents[2] = getText(R.styleable.SaveCheckButtonGroup_groupContent3)
            buttons[0].setContents(
                getText(R.styleable.SaveCheckButtonGroup_buttonOneContent1),
                getText(R.styleable.SaveCheckButtonGroup_buttonOneContent2)
            )
            buttons[1].setContents(
                getText(R.styleable.SaveCheckButtonGroup_buttonTwoContent1),
                getText(R.styleable.SaveCheckButtonGroup_buttonTwoContent2)
            )
            buttons[2].setContents(
                getText(R.styleable.SaveCheckButtonGroup_buttonThreeContent1),
                getText(R.styleable.SaveCheckButtonGroup_buttonThreeContent2)
            )
            // isLocked reports this flag. Setting it does not stop a button from being checked.
            buttons[0].setNeedVip(getBoolean(R.styleable.SaveCheckButtonGroup_buttonOneNeedVip, false))
            buttons[1].setNeedVip(getBoolean(R.styleable.SaveCheckButtonGroup_buttonTwoNeedVip, false))
            buttons[2].setNeedVip(getBoolean(R.styleable.SaveCheckButtonGroup_buttonThreeNeedVip, false))
            recycle()
        }
        buttons.forEachIndexed { index, button ->
            // A group of two leaves its third button without text, and that button stays hidden.
            if (button.getContent1().isEmpty()) button.visibility = View.GONE
            button.setOnClickListener { onButtonClick(index) }
        }
        // Applies the first check directly, so no onCheckChanged call is made at construction.
        applyCheck(checkPosition)
    }

    fun setOnCheckChangeListener(listener: OnCheckChangeListener?) {
        this.listener = listener
    }

    fun getButton(position: Int): SaveCheckButton = buttons[position]

    fun isLocked(position: Int): Boolean = buttons[position].isNeedVip()

    /** Checks [position] without asking the listener first. */
    fun setCheck(position: Int) {
        // Reports fromUser as false to onCheckChanged. Checking the position that is already
        // checked does nothing.
        changeCheck(position, false)
    }

    private fun onButtonClick(position: Int) {
        val l = listener
        // Clicking the checked button again only reports onCheckedClick and never calls
        // onCheckChanged.
        if (position == checkPosition) {
            l?.onCheckedClick(this, true, position)
            return
        }
        // A true return from onInterceptCheck leaves the check unchanged.
        if (l != null && l.onInterceptCheck(this, true, checkPosition, position)) return
        changeCheck(position, true)
    }

    private fun changeCheck(position: Int, fromUser: Boolean) {
        val previous = checkPosition
        // A repeat of the current position returns early, so the listener hears only real changes.
        if (previous == position) return
        checkPosition = position
        applyCheck(position)
        // The listener runs after the state is applied, so it already sees the new checkPosition
        // and checkButton.
        listener?.onCheckChanged(this, fromUser, previous, position)
    }

    private fun applyCheck(position: Int) {
        // Exactly one button ends up checked, and the others are cleared.
        buttons.forEachIndexed { index, button -> button.isChecked = index == position }
        val content = groupContents[position]
        binding.content.text = content
        binding.content.visibility = if (content == null) View.GONE else View.VISIBLE
    }
}

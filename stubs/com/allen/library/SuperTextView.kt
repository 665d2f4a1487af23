// Stand-in for SuperTextView's row view (com.allen.library, lygttpod/SuperTextView), which no
// registry here serves: a row with a text at its start and one at its end, each settable, and
// click listeners for the row and for the start text.
package com.allen.library

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView

open class SuperTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RelativeLayout(context, attrs, defStyleAttr) {

    fun interface OnSuperTextViewClickListener {
        fun onClick()
    }

    fun interface OnLeftTvClickListener {
        fun onClick()
    }

    private val leftView = TextView(context).apply { gravity = Gravity.CENTER_VERTICAL }
    private val rightView = TextView(context).apply { gravity = Gravity.CENTER_VERTICAL }

    init {
        addView(leftView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT).apply {
            addRule(ALIGN_PARENT_START)
        })
        addView(rightView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT).apply {
            addRule(ALIGN_PARENT_END)
        })
    }

    fun setLeftString(text: CharSequence?): SuperTextView {
        leftView.text = text
        return this
    }

    fun setRightString(text: CharSequence?): SuperTextView {
        rightView.text = text
        return this
    }

    fun setOnSuperTextViewClickListener(listener: OnSuperTextViewClickListener?): SuperTextView {
        setOnClickListener(listener?.let { l -> OnClickListener { l.onClick() } })
        return this
    }

    fun setLeftTvClickListener(listener: OnLeftTvClickListener?): SuperTextView {
        leftView.setOnClickListener(listener?.let { l -> OnClickListener { l.onClick() } })
        return this
    }
}

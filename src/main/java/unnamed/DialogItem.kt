package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * One row of a dialog list: the left text style, the style used instead while the row is selected
 * (center), and the text on the right. done() returns to the list builder.
 */
class DialogItem<T>(private val parent: T) : DialogBuilderBase<T>() {

    private var matchWidth = false
    private var leftBinder: TextBuilder<DialogItem<T>>? = null
    private var centerBinder: TextBuilder<DialogItem<T>>? = null
    private var rightBinder: TextBuilder<DialogItem<T>>? = null

    override fun build(): T = parent

    fun done(): T = build()

    fun setMatchWidth(matchWidth: Boolean): DialogItem<T> {
        this.matchWidth = matchWidth
        return this
    }

    fun createLeftBinder(): TextBuilder<DialogItem<T>> = TextBuilder(this).also { leftBinder = it }

    fun createCenterBinder(): TextBuilder<DialogItem<T>> = TextBuilder(this).also { centerBinder = it }

    fun createRightBinder(): TextBuilder<DialogItem<T>> = TextBuilder(this).also { rightBinder = it }

    fun bind(textView: TextView, rightView: TextView, splitLine: View, position: Int, selected: Boolean) {
        (textView.parent as? View)?.layoutParams?.let {
            it.width = if (matchWidth) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        }
        val textBinder = if (selected) centerBinder ?: leftBinder else leftBinder
        textBinder?.applyTo(textView)
        rightView.visibility = if (rightBinder != null) View.VISIBLE else View.GONE
        rightBinder?.applyTo(rightView)
        // The line separates a row from the one above it, so the first row has none.
        splitLine.visibility = if (position > 0) View.VISIBLE else View.GONE
    }
}

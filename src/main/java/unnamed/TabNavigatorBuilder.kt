/*
 * Builds the views and drawing for a tab strip. getTitleView makes one centred TextView per title,
 * whose colour follows its selected state; drawIndicator paints the rounded slider into bounds the
 * caller supplies. The setters return the builder for chaining. horizontalPadding is read when
 * each title view is made, so it must be set first; height and radius are read at each draw.
 */
package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.Gravity
import android.widget.TextView
import com.ralbenex.commont.widget.magicindicator.MagicIndicator

/**
 * Tab titles and the rounded slider behind the selected one, for a [CommonNavigator]. A tap on a
 * title selects it on the bound indicator and tells the listener.
 */
class TabNavigatorBuilder(
    private val titles: Array<String>,
    private val normalColor: Int,
    private val selectedColor: Int,
    private val indicatorColors: Array<Int>
) {

    /** Hears which tab the user picked. */
    interface Listener {
        fun onPageSelected(index: Int)
    }

    private var indicator: MagicIndicator? = null
    private var listener: Listener? = null
    /**
     * Zero means the slider fills the full height of the bounds.
     */
    private var indicatorHeight = 0f
    private var horizontalPadding = 0
    private var indicatorRadius = 0f
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    val count: Int get() = titles.size

    fun bindIndicator(indicator: MagicIndicator): TabNavigatorBuilder = apply { this.indicator = indicator }

    fun setListener(listener: Listener?): TabNavigatorBuilder = apply { this.listener = listener }

    fun setIndicatorHeight(height: Float): TabNavigatorBuilder = apply { indicatorHeight = height }

    fun setHorizontalPadding(padding: Int): TabNavigatorBuilder = apply { horizontalPadding = padding }

    fun setIndicatorRadius(radius: Int): TabNavigatorBuilder = apply { indicatorRadius = radius.toFloat() }

    fun getTitleView(context: Context, index: Int): TextView = TextView(context).apply {
        text = titles[index]
        gravity = Gravity.CENTER
        setPadding(horizontalPadding, 0, horizontalPadding, 0)
        // ColorStateList uses the first state that matches: selected views get selectedColor, and
        // the empty state set matches everything else.
        setTextColor(
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                intArrayOf(selectedColor, normalColor)
            )
        )
        setOnClickListener { onTabClick(index) }
    }

    /** Fills the slider centred vertically in [bounds], [indicatorHeight] tall (full height when unset). */
    fun drawIndicator(canvas: Canvas, bounds: RectF) {
        // Only the first colour is used, and an empty array draws nothing.
        if (indicatorColors.isEmpty()) return
        indicatorPaint.color = indicatorColors[0]
        // For example, height 12 in bounds 40 tall centred at y 20 gives a top of 14 and a bottom
        // of 26. A height larger than the bounds is cut to the bounds height.
        val height = if (indicatorHeight > 0f) minOf(indicatorHeight, bounds.height()) else bounds.height()
        val top = bounds.centerY() - height / 2f
        canvas.drawRoundRect(
            RectF(bounds.left, top, bounds.right, top + height),
            indicatorRadius, indicatorRadius, indicatorPaint
        )
    }

    /**
     * The indicator is told first, then the listener, and either one may be unset.
     */
    private fun onTabClick(index: Int) {
        indicator?.dispatchPageSelected(index)
        listener?.onPageSelected(index)
    }
}

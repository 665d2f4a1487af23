/*
 * Keeps a row of title views from the adapter in step with page events. onPageAttached puts the
 * row in and builds the titles, onPageScrolled moves a slider rectangle between the current and
 * next title, and onPageSelected marks the selected title. setAdapter and setAdjustMode only store
 * values until the row is attached, and adjust mode takes effect on the next build. The adapter
 * draws the slider itself, before the titles, so it sits under them.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

/**
 * A row of tab titles from a [TabNavigatorBuilder] with its slider under the selected title. In
 * adjust mode the titles share the width equally.
 */
class CommonNavigator(context: Context) : FrameLayout(context), PageChangeListener {

    private var adjustMode = false
    private var adapter: TabNavigatorBuilder? = null
    private val titleContainer = LinearLayout(context)
    private var position = 0
    private var positionOffset = 0f
    private val slider = RectF()

    init {
        setWillNotDraw(false)
    }

    fun setAdjustMode(adjustMode: Boolean) {
        this.adjustMode = adjustMode
    }

    fun setAdapter(adapter: TabNavigatorBuilder) {
        this.adapter = adapter
        if (titleContainer.parent != null) buildTitles()
    }

    private fun buildTitles() {
        val adapter = adapter ?: return
        titleContainer.removeAllViews()
        for (i in 0 until adapter.count) {
            val lp = if (adjustMode) {
                LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            } else {
                LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            }
            titleContainer.addView(adapter.getTitleView(context, i), lp)
        }
        // Keeps the old position within the new title count. With no titles it becomes 0, and
        // getChildAt(0) then returns null, so no slider is drawn.
        position = position.coerceIn(0, maxOf(adapter.count - 1, 0))
        positionOffset = 0f
        updateSelection()
    }

    private fun updateSelection() {
        for (i in 0 until titleContainer.childCount) {
            titleContainer.getChildAt(i).isSelected = i == position
        }
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        val current: View? = titleContainer.getChildAt(position)
        if (current != null) {
            var left = current.left.toFloat()
            var right = current.right.toFloat()
            val next: View? = titleContainer.getChildAt(position + 1)
            // Slides both edges toward the next title by the scroll offset. A current title
            // spanning 0..100, a next one spanning 100..180 and an offset of 0.5 give 50..140.
            if (next != null && positionOffset > 0f) {
                left += (next.left - current.left) * positionOffset
                right += (next.right - current.right) * positionOffset
            }
            slider.set(left, 0f, right, height.toFloat())
            adapter?.drawIndicator(canvas, slider)
        }
        super.dispatchDraw(canvas)
    }

    override fun onPageAttached() {
        // Adding a view that already has a parent throws, so a repeated attach must not add the
        // same container twice.
        if (titleContainer.parent == null) {
            addView(titleContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        buildTitles()
    }

    override fun onPageDetached() {
        removeView(titleContainer)
    }

    override fun onPageReset() {
        position = 0
        positionOffset = 0f
        buildTitles()
    }

    override fun onPageScrollStateChanged(i: Int) = Unit

    override fun onPageScrolled(i: Int, f: Float, i2: Int) {
        position = i
        positionOffset = f
        invalidate()
    }

    override fun onPageSelected(i: Int) {
        position = i
        positionOffset = 0f
        updateSelection()
    }
}

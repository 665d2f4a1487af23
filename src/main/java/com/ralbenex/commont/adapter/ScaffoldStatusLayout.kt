/*
 * Lays out one row of children, each centred vertically in the padded height, in one of two
 * arrangements chosen by the mode that onAdaptiveUiValuesChanged receives. In mode 1, the first
 * child sits at the left and the other children stack leftwards from the right edge. In any other
 * mode, non-group children fill from both ends and the children flagged stl_group share the space
 * between them. onMeasure sizes the row to its tallest child, and onLayout hands off to
 * layoutSplitEnds or layoutWithGroup. Those methods add selection rects to the
 * SelectionRectDrawable background, after onLayout has cleared the rects from the previous pass.
 */
package com.ralbenex.commont.adapter

import android.content.Context
import android.content.res.Configuration
import android.content.res.TypedArray
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.collection.MutableObjectList
import androidx.core.util.TypedValueCompat
import com.ralbenex.commont.R
import unnamed.AdaptiveUiListener
import unnamed.BackgroundHelper
import unnamed.SelectionRectDrawable
import unnamed.ViewTreeUtils
import kotlin.math.min

/**
 * Scaffold状态布局
 *
 * @see ScaffoldStatusLayout.onMeasure
 * @see ScaffoldStatusLayout.onLayout
 * */
class ScaffoldStatusLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(
    context, attrs, defStyleAttr
), AdaptiveUiListener {

    companion object {

        const val TAG = "ScaffoldStatusLayout"

        /**
         * Builds the drawable from the BackgroundHelper made from this view's attributes. It is
         * reached only through backgroundDrawableLazy, so it runs on first access, which the
         * second init block triggers.
         */
        fun createBackgroundDrawable(layout: ScaffoldStatusLayout): SelectionRectDrawable {
            return SelectionRectDrawable(layout.backgroundParams)
        }

        /**
         * Has an empty body, so the mode-1 click listener that calls it performs no action.
         */
        fun consumeClick(view: View) {}
    }


    // -1 表示尚未设置模式
    private var layoutMode: Int = -1

    /**
     * Built from the same attrs and defStyleAttr as this view in the first init block, before the
     * drawable that is created from it.
     */
    private val backgroundParams: BackgroundHelper
    /**
     * Deferred until first read. The second init block reads it when assigning the background,
     * after the first init block has assigned backgroundParams.
     */
    private val backgroundDrawableLazy: Lazy<SelectionRectDrawable>
    private val backgroundDrawable: SelectionRectDrawable
        get() = backgroundDrawableLazy.value

    /**
     * Adds a laid-out child's bounds, in this layout's coordinates, as a selection rect. A child
     * with its own background is skipped. Empty bounds are skipped too: for example, a child 0 px
     * wide has left equal to right and is not added.
     */
    private fun setBackgroundRect(view: View) {
        if (view.background != null) return
        val rect = Rect(view.left, view.top, view.right, view.bottom)
        if (rect.isEmpty) return
        backgroundDrawable.addRect(rect)
    }


    /**
     * Group members in child order, filled only by onFinishInflate from each child's isGroup flag.
     * Children added later, or flags changed later, are not reflected here. layoutWithGroup uses
     * its size to end the right-hand run.
     */
    private val groupedViews: MutableObjectList<View>


    /**
     * Gap in pixels between neighbouring non-group children in layoutWithGroup. It is also
     * subtracted once more before a lone group member.
     */
    private var portraitSpace: Int = 0

    /**
     * Gap between the right-hand children in layoutSplitEnds.
     */
    private var landscapeSpace: Int = 0
    /**
     * Inset applied on both sides of the space between the left and right runs before group
     * members are spread across it. The group's selection rect extends back out over this inset.
     */
    private var groupHorizontalPadding: Int = 0

    /**
     * Lower bound for the content height in onMeasure, before padding is added.
     */
    private var minContentHeight: Int = 0

    init {

        this.backgroundParams = BackgroundHelper(context, attrs, defStyleAttr, 0)
        this.backgroundDrawableLazy = lazy { createBackgroundDrawable(this) }
        groupedViews = MutableObjectList()
    }


    init {
        var a: TypedArray?
        with(context) {
            a = obtainStyledAttributes(attrs, R.styleable.ScaffoldStatusLayout, defStyleAttr, 0)
        }
        // Attributes that are absent default to 0 px.
        portraitSpace = a?.getDimensionPixelSize(R.styleable.ScaffoldStatusLayout_stl_portrait_space, 0) ?: 0
        landscapeSpace = a?.getDimensionPixelSize(R.styleable.ScaffoldStatusLayout_stl_landscape_space, 0) ?: 0
        groupHorizontalPadding =
            a?.getDimensionPixelSize(R.styleable.ScaffoldStatusLayout_stl_portrait_group_horizontal_padding, 0) ?: 0
        minContentHeight =
            a?.getDimensionPixelSize(R.styleable.ScaffoldStatusLayout_stl_min_content_height, 0) ?: 0
        a?.recycle()

        // Assigning background goes through the setBackgroundDrawable override, which accepts it
        // because it is a SelectionRectDrawable. Reading it here also creates the lazy drawable.
        background = backgroundDrawable
        // The divider is 1dp in pixels, for example 3 px at density 3.0. onConfigurationChanged
        // recomputes it.
        backgroundDrawable.setDividerHeight(
            TypedValueCompat.dpToPx(1f, context.resources.displayMetrics)
        )
    }

    /**
     * Every mode is forwarded to the drawable. Only a new mode other than -1 is stored and
     * triggers a relayout, so repeating the same mode changes nothing here.
     */
    override fun onAdaptiveUiValuesChanged(mode: Int) {
        backgroundDrawable.onAdaptiveUiValuesChanged(mode)
        if (mode != layoutMode && mode != -1) {
            layoutMode = mode
            // 模式 1: 子 View 分布在两端
            if (mode == 1) {
                // The handler does nothing, but setting a listener makes the row take clicks in
                // mode 1.
                setOnClickListener { Companion.consumeClick(it) }
            } else {
                // Drops the do-nothing handler when any mode other than 1 arrives.
                setOnClickListener(null)
            }
            // onLayout chooses the arrangement from the mode.
            requestLayout()
        }
    }

    /**
     * Returns false for a child whose params are not this class's LayoutParams, so such a child is
     * never treated as a group member.
     */
    fun isGroupMember(child: View): Boolean {
        val lp = child.layoutParams
        if (lp is LayoutParams) {
            return lp.isGroup
        }
        return false
    }

    /**
     * Only this class's LayoutParams pass, which keeps the casts in onMeasure and in both layout
     * methods valid. Other params are converted by generateLayoutParams(p).
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean {
        return p is LayoutParams
    }

    /**
     * Mode-1 arrangement: child 0 goes at the left padding edge, and children from the last down
     * to index 1 stack leftwards from the right padding edge with landscapeSpace between them.
     * Each child is centred on y; topMargin moves it down and bottomMargin moves it up. Example:
     * padding 8 top and bottom with height 64 gives parentHeight 48 and y = 32, so a 20 px child
     * without margins spans 22 to 42.
     */
    fun layoutSplitEnds(l: Int, t: Int, r: Int, b: Int) {

        val parentLeft = paddingLeft
        val parentRight = paddingRight

        val parentTop = paddingTop
        val parentBottom = paddingBottom

        val parentHeight = b - t - parentTop - parentBottom

        val height = parentHeight
        val x = height / 2
        val y = parentTop + x

        val count = childCount
        if (count == 0) return

        // left view
        var layoutView = getChildAt(0)
        // A GONE first child leaves the left slot empty. No later child takes its place, because
        // the right-hand loop stops before index 0.
        if (layoutView.visibility != GONE) {
            val sl =
                layoutView
                    .layoutParams as LayoutParams
            val width = layoutView.measuredWidth
            val measuredHeight = layoutView
                .measuredHeight
            val top = y - measuredHeight / 2 + sl.topMargin - sl.bottomMargin
            val left = parentLeft + sl.leftMargin
            val right = left + width
            val bottom = top + measuredHeight
            layoutView.layout(left, top, right, bottom)

            // 设置选择器
            setBackgroundRect(layoutView)
        }
        // A single child occupies only the left slot.
        if (count == 1) return

        // right view
        var layoutRight = r - l - parentRight
        run {
            var i = count - 1
            // Runs from the last child down to index 1, so index 0 is handled only by the left
            // slot above.
            while (i > 0) {
                layoutView = getChildAt(i)
                if (layoutView.visibility == GONE) {
                    i--
                    continue
                }
                val sl =
                    layoutView
                        .layoutParams as LayoutParams
                val width = layoutView.measuredWidth
                val measuredHeight = layoutView
                    .measuredHeight
                val top = y - measuredHeight / 2 + sl.topMargin - sl.bottomMargin
                val right = layoutRight - sl.rightMargin
                val left = right - width
                val bottom = top + measuredHeight
                layoutView.layout(left, top, right, bottom)
                val margins = sl.run {
                    leftMargin + rightMargin
                }
                // Moves the right edge past this child, its margins and landscapeSpace. Example:
                // right edge 400, width 60, no margins and landscapeSpace 16 give a next right
                // edge of 324.
                layoutRight -= margins + width + landscapeSpace

                // 设置选择器
                setBackgroundRect(layoutView)
                i--
            }
        }
    }

    /**
     * Default arrangement. Visible non-group children before the first visible group member run
     * rightwards from the left padding. Non-group children after the group run leftwards from the
     * right padding. Both runs use portraitSpace gaps, and the group members fill the space
     * between the runs. Each child is centred on x, the middle of the padded height.
     */
    fun layoutWithGroup(l: Int, t: Int, r: Int, b: Int) {

        val parentLeft = paddingLeft

        val parentRight = paddingRight

        val parentTop = paddingTop

        val parentBottom = paddingBottom

        val height = b - t

        // left view
        var layoutLeft = parentLeft

        val parentHeight = height - parentTop - parentBottom

        val height1 = parentHeight
        val y = height1 / 2
        val x = parentTop + y

        var layoutView: View
        val childCount = childCount

        for (i in 0 until childCount) {
            layoutView = getChildAt(i)
            if (layoutView.visibility == GONE) continue
            // The first visible group member ends the left run; a GONE group member does not end
            // it.
            if (this.isGroupMember(layoutView)) break
            val sl =
                layoutView
                    .layoutParams as LayoutParams
            val measuredWidth = layoutView.measuredWidth
            val measuredHeight = layoutView
                .measuredHeight
            val top = x - measuredHeight / 2 + sl.topMargin - sl.bottomMargin
            val left = layoutLeft + sl.leftMargin
            val right = left + measuredWidth
            val bottom = top + measuredHeight
            layoutView.layout(left, top, right, bottom)
            val margins = sl.run {
                leftMargin + rightMargin
            }
            layoutLeft += margins + measuredWidth + portraitSpace

            // 设置选择器
            setBackgroundRect(layoutView)
        }

        // With no group members the left run has placed every child, so nothing is left for the
        // right run or the group.
        if (groupedViews.isEmpty()) {
            return
        }
// right view
        var layoutRight = r - l - parentRight
        var groupViews = 0

        // Scans from the end, placing non-group children until it has counted as many group
        // members as groupedViews holds. Members are counted even when they are GONE. With the
        // views above, F and E are placed, then D makes the count 1, and C makes it 2 and stops
        // the scan.
        for (i in childCount - 1 downTo 0) {
            // views {A, B, group.C, group.D, E, F}
            val view = getChildAt(i)
            if (this.isGroupMember(view)) {
                ++groupViews
                if (groupViews == groupedViews.size) {
                    break
                }
            } else {
                if (view.visibility == GONE) continue
                layoutView = view
                val sl =
                    layoutView
                        .layoutParams as LayoutParams
                val width = layoutView.measuredWidth
                val measuredHeight = layoutView
                    .measuredHeight
                val top = x - measuredHeight / 2 + sl.topMargin - sl.bottomMargin
                val right = layoutRight - sl.rightMargin
                val left = right - width
                val bottom = top + measuredHeight
                layoutView.layout(left, top, right, bottom)
                val margins = sl.run {
                    leftMargin + rightMargin
                }
                // Same step as in the left run, moving leftwards.
                layoutRight -= margins + width + portraitSpace

                // 设置选择器
                setBackgroundRect(layoutView)
            }
        }
// group left, right
        var groupLeft = layoutLeft
        var groupRight = layoutRight
        // Ends up holding the group's only visible member, or null when no member or more than one
        // member is visible.
        var alone: View? = null
        for (i in groupedViews.indices) {
            val view = groupedViews[i]
            if (view.visibility != GONE) {
                if (alone == null) {
                    alone = view
                } else {
                    alone = null
                    break
                }
            }
        }

        // A lone visible member is right-aligned in the middle space, inset by its right margin,
        // portraitSpace and groupHorizontalPadding, and gets its own rect instead of a group rect.
        // Example: groupRight 500, rightMargin 0, portraitSpace 16, padding 12 and width 80 give
        // left 392 and right 472.
        if (alone != null) {
            val childLp =
                alone.layoutParams as LayoutParams
            val measuredWidth2 = alone.measuredWidth
            val measuredHeight2 = alone
                .measuredHeight
            val top2 = x - measuredHeight2 / 2 + childLp.topMargin - childLp.bottomMargin
            var sl12 = groupRight
            sl12 -= childLp.rightMargin
            sl12 -= portraitSpace
            sl12 -= groupHorizontalPadding
            val left2: Int = sl12 - measuredWidth2
            val right2 = left2 + measuredWidth2
            val bottom2 = top2 + measuredHeight2
            alone.layout(left2, top2, right2, bottom2)

            // 设置选择器
            setBackgroundRect(alone)
            return

        }

        // From here, either no member is visible or at least two are. With none visible,
        // visibleCount stays 0 and nothing more is placed or drawn.
        groupLeft += groupHorizontalPadding
        groupRight -= groupHorizontalPadding

        // 计算 groupViews 宽度和
        var visibleCount = 0
        var groupTotalWidth = 0
        for (index in groupedViews.indices) {
            val view = groupedViews[index]
            if (view.visibility != GONE) {
                visibleCount++
                val sl = view.layoutParams as LayoutParams
                // Margins are included, so the gap computed below is what remains after every
                // visible member and its margins.
                groupTotalWidth += view.measuredWidth + sl.leftMargin + sl.rightMargin
            }
        }

        if (visibleCount > 1) {
            // group格式化
            var groupGap = (groupRight - groupLeft - groupTotalWidth) / (visibleCount - 1)
            if (groupGap < 0) {
                // When the members are wider than the space, the gap is 0 and they run on past
                // groupRight.
                groupGap = 0
            }

            val groupMinTop = Int.MAX_VALUE
            val groupMaxBottom = Int.MIN_VALUE
            val groupViewsSize = groupedViews.size
            layoutLeft = groupLeft

            var groupChildMinTop = groupMinTop
            var groupChildMaxBottom = groupMaxBottom
            // Goes through groupedViews in the same order as the width sum, skipping GONE members.
            for (k in 0 until groupViewsSize) {
                val groupView = groupedViews[k]
                if (groupView.visibility != GONE) {
                    val childLp = groupView.layoutParams as LayoutParams
                    val measuredWidth3 = groupView.measuredWidth
                    val measuredHeight3 = groupView.measuredHeight
                    val top3 = x - measuredHeight3 / 2 + childLp.topMargin - childLp.bottomMargin
                    val leftMargin = childLp.leftMargin
                    val left3 = layoutLeft + leftMargin
                    val right3 = left3 + measuredWidth3
                    val bottom3 = top3 + measuredHeight3
                    groupView.layout(left3, top3, right3, bottom3)
                    // 组成员之间的间隔
                    layoutLeft += measuredWidth3 + childLp.leftMargin
                    layoutLeft += childLp.rightMargin + groupGap

                    // Tracks the highest top and lowest bottom of the members. After the loop, one
                    // rect is added that covers them vertically and spans the whole middle space
                    // horizontally, from groupLeft minus the padding to groupRight plus the
                    // padding.
                    if (top3 < groupChildMinTop) {
                        groupChildMinTop = top3
                    }
                    if (bottom3 > groupChildMaxBottom) {
                        groupChildMaxBottom = bottom3
                    }
                }
            }

            // 设置选择器
            backgroundDrawable.addRect(
                Rect(
                    groupLeft - groupHorizontalPadding,
                    groupChildMinTop,
                    groupRight + groupHorizontalPadding,
                    groupChildMaxBottom
                )
            )
        }
    }

    /**
     * Children added without params get wrap_content params that are not group members.
     */
    override fun generateDefaultLayoutParams(): LayoutParams = LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )

    /**
     * Reads the margins and stl_group from the child's XML attributes.
     */
    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return LayoutParams(context, attrs)
    }

    /**
     * Margin params plus the stl_group flag that marks a child as a group member for
     * layoutWithGroup.
     */
    class LayoutParams : MarginLayoutParams {

        /**
         * 是否组成员
         * */
        var isGroup = false
            private set

        /**
         * stl_group defaults to false when it is absent.
         */
        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
            val a = context.run {
                obtainStyledAttributes(
                    attrs,
                    R.styleable.ScaffoldStatusLayout_Layout,
                    0,
                    0
                )
            }
            isGroup =
                a.getBoolean(R.styleable.ScaffoldStatusLayout_Layout_stl_group, false)
            a.recycle()
        }

        /**
         * Changes only the flag. groupedViews is built from it in onFinishInflate, so a change
         * after inflation leaves the group list as it was.
         */
        fun setGroup(group: Boolean) {
            isGroup = group
        }

        constructor(width: Int, height: Int) : super(width, height)

        /**
         * Copies width and height only; isGroup stays false.
         */
        constructor(source: ViewGroup.LayoutParams?) : super(source)


        /**
         * Copies the size and margins; isGroup stays false.
         */
        constructor(source: MarginLayoutParams?) : super(source)
    }


    /**
     * Registers for mode changes with the owner found in the view tree, if there is one.
     * onDetachedFromWindow removes the registration, so modes arrive only while the view is
     * attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ViewTreeUtils.findOwner(this)?.addValueListener(this)
    }

    /**
     * Density can change with the configuration, so the 1dp divider is converted to pixels again.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        backgroundDrawable.setDividerHeight(
            TypedValueCompat.dpToPx(1f, context.resources.displayMetrics)
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ViewTreeUtils.findOwner(this)?.removeValueListener(this)
    }

    /**
     * Rebuilds groupedViews from the inflated children in child order. Clearing first stops a
     * repeated call from adding duplicates.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        groupedViews.clear()
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            if (isGroupMember(child)) {
                groupedViews += child
            }
        }
    }

    /**
     * Both layout methods add rects on every pass, so they are cleared first to keep them from
     * piling up. Mode -1, before any mode arrives, uses layoutWithGroup.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        backgroundDrawable.clearRects()

        if (layoutMode == 1) {
            layoutSplitEnds(l, t, r, b)
        } else {
            layoutWithGroup(l, t, r, b)
        }


    }


    /**
     * Height is the tallest visible child including its vertical margins, raised to
     * minContentHeight, plus padding. Width is the spec size, or suggestedMinimumWidth when
     * UNSPECIFIED. Each child is measured against the full width. Example: children 40 and 56 high
     * with 4 px top and bottom margins give 64, which beats a minContentHeight of 48. Adding 8 px
     * padding top and bottom gives 80, and under AT_MOST 72 the result is 72.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightUsed = 0
        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
                val mlp = child.layoutParams as MarginLayoutParams
                val childHeight = child.measuredHeight + mlp.topMargin + mlp.bottomMargin
                if (childHeight > heightUsed) {
                    heightUsed = childHeight
                }
            }
        }
        heightUsed = maxOf(heightUsed, minContentHeight)
        heightUsed += paddingTop + paddingBottom

        val widthSize = View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        setMeasuredDimension(
            widthSize,
            when (MeasureSpec.getMode(heightMeasureSpec)) {
                MeasureSpec.EXACTLY -> heightSize
                MeasureSpec.AT_MOST -> min(heightUsed, heightSize)
                else -> heightUsed
            }
        )
    }

    /**
     * Ignores any drawable that is not a SelectionRectDrawable, including null, so setBackground
     * and XML backgrounds do not replace the selection drawable.
     */
    @Deprecated("Deprecated in Java")
    override fun setBackgroundDrawable(background: Drawable?) {
        if (background !is SelectionRectDrawable) return
        super.setBackgroundDrawable(background)
    }

    /**
     * A null source gives null. Otherwise the copy is built through the ViewGroup.LayoutParams
     * constructor, so isGroup is false.
     */
    override fun generateLayoutParams(p: ViewGroup.LayoutParams?): ViewGroup.LayoutParams? {
        return p?.run { LayoutParams(this) }
    }
}

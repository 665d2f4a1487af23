/*
 * Builds a two-row horizontal picker: one RecyclerView lists filter groups (the indicator), the
 * other lists every filter, flattened group after group. The selected group's flat index range is
 * kept in groupStart and groupEnd, which updateGroupBounds recomputes whenever the indicator
 * selection changes. Scrolling the filter row moves the indicator selection when the current
 * group's edge crosses the view's horizontal center. Tapping a group scrolls its filters into
 * view, and tapping a filter reports it to FaceFilterListener and selects the group that holds it.
 * A locked FunctionLock blocks selection in both lists.
 */
package com.ralbenex.fu.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.commont.adapter.SelectAdapter
import com.ralbenex.commont.decoration.SpaceItemPositionDecoration
import com.ralbenex.commont.layoutmanage.CenterLayoutManager
import com.ralbenex.fu.R
import com.ralbenex.fu.entity.FilterEnum
import com.ralbenex.fu.widget.adppter.FaceFilterAdapter
import com.ralbenex.fu.widget.adppter.IndicatorAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import java.util.Objects
import kotlin.jvm.internal.Ref
import unnamed.DensityUtils
import unnamed.Filter
import unnamed.FunctionLock
import unnamed.LogUtils
import unnamed.SmoothScrollHelper

class FaceFilterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayoutCompat(context, attrs), OnItemClickListener, SelectAdapter.SelectInterceptor {
    /**
     * Optional; while it reports locked, canSelect refuses selection in both adapters.
     */
    private var functionLock: FunctionLock? = null
    private val indicatorDecorationFilter by lazy { createIndicatorDecoration(context) }
    private val filterDecorationFilter by lazy { createFilterDecoration(context, this) }
    /**
     * Set only through setListener; receives the filter chosen by tap or by selectFilterItem.
     */
    var faceFilterListener: FaceFilterListener? = null
        private set

    private val indicatorRecycler = RecyclerView(context)
    private val filterRecycler = RecyclerView(context)
    /**
     * Groups in indicator order; filterItems is their concatenation, so each group's filters
     * occupy one contiguous range of flat indices.
     */
    private val filterGroups = FilterEnum.getFilterGroups()
    private val filterItems = ArrayList<Filter>()
    /**
     * Inclusive flat indices of the first and last filter of the selected group; both stay 0 until
     * updateGroupBounds finds an indicator adapter.
     */
    private var groupStart = 0
    private var groupEnd = 0


    init {
        orientation = VERTICAL
        // 读取属性
        val indicatorPosition = attrs?.let {
            // Attributes are read once and the TypedArray is recycled right after; without attrs
            // or without the attribute, position 1 is used.
            context.obtainStyledAttributes(it, R.styleable.FaceFilterView).run {
                getInt(R.styleable.FaceFilterView_indicator_position, 1).also {
                    recycle()
                }
            }
        } ?: 1

        // 根据属性顺序添加视图
        if (indicatorPosition == 0) {
            // Only 0 puts the indicator row above the filters; any other value places it below.
            addView(indicatorRecycler, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            addView(filterRecycler, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        } else {
            addView(filterRecycler, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            addView(indicatorRecycler, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }

        // Children are not clipped, so item content may draw outside the row's bounds.
        filterRecycler.clipChildren = false

// 初始化指示器和过滤器列表
        setupIndicatorRecycler()
        // The indicator adapter must exist before updateGroupBounds, which returns early without
        // it; setupFilterRecycler fills filterItems, which FilterDecoration reads for spacing.
        setupFilterRecycler()
        updateGroupBounds()

        clipChildren = false

    }

    private fun createFilterDecoration(context: Context, view: FaceFilterView): FilterDecoration {
        return FilterDecoration(context, view)
    }


    private fun createIndicatorDecoration(context: Context): IndicatorDecoration {
        return IndicatorDecoration(context)
    }

    private fun setupFilterRecycler() = with(filterRecycler) {
        clipChildren = false
        clipToPadding = false

        // 初始化过滤器数据
        filterGroups.forEach { group ->
            filterItems.addAll(group.filterList)
        }
        // filterItems is filled before the adapter is built on it; calling this setup again would
        // append every filter a second time.
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val adapter = FaceFilterAdapter(filterItems)
        adapter.setOnItemClickListener(this@FaceFilterView)
        adapter.setSelectInterceptor(this@FaceFilterView)
        setAdapter(adapter)
        addItemDecoration(SpaceItemPositionDecoration(filterDecorationFilter))

        // 添加滚动监听，更新指示器选中状态
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // End checks run first, so the first or last group is selected at either end even when
            // its items are too few to cross the center.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                // 检查是否滚动到最左边
                if (!recyclerView.canScrollHorizontally(-1)) { // -1表示向左滚动的方向
                    selectFirst()
                    return
                }

                if (!recyclerView.canScrollHorizontally(1)) {
                    selectLast()
                    return
                }

                // 获取 filterRecycler 的 LayoutManager
                val layoutManager = filterRecycler.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    // 向右滑动
                    if (dx > 0) {
                        // 获取当前Group最后一项的位置
                        val lastGroupView = layoutManager.findViewByPosition(groupEnd)
                        // 如果当前Group最后一项的View已经移动到屏幕中心的左侧，自动选择下一个Group
                        if (lastGroupView != null && lastGroupView.right < this@FaceFilterView.width / 2f) {
                            // findViewByPosition returns null for an item that is not laid out, so
                            // the group only advances while its last item is on screen. Example:
                            // width 1080 gives center 540; once that item's right edge is below
                            // 540, the next group is selected and groupEnd moves on for the next
                            // callback.
                            selectNext()
                        }
                    } else {
                        // 向左滑动
                        // 获取当前Group第一项的位置
                        val firstGroupView = layoutManager.findViewByPosition(groupStart)
                        // 如果当前Group第一项的View已经移动到屏幕中心的右侧，自动选择上一个Group
                        if (firstGroupView != null && firstGroupView.left > this@FaceFilterView.width / 2f) {
                            // Mirror of the rightward case, using the group's first item and its
                            // left edge.
                            selectPrevious()
                        }
                    }
                }
            }
        })
    }

    fun selectLast() {
        // Does nothing if the indicator adapter is missing.
        val indicatorAdapter = indicatorRecycler.adapter as? SelectAdapter<*, *> ?: return
        val index = indicatorAdapter.itemCount - 1
        selectItem(index)
    }

    fun selectFirst() {
        selectItem(0)
    }

    fun selectNext() {
        // Int.MAX_VALUE and Int.MIN_VALUE are sentinels that selectItem turns into the selected
        // position plus or minus one.
        selectItem(Int.MAX_VALUE)
    }

    fun selectPrevious() {
        selectItem(Int.MIN_VALUE)
    }

    /**
     * Example: with 3 groups and group 2 selected, selectNext computes 3, fails the 0 until 3
     * check and changes nothing. Reselecting the current group is ignored, so repeated scroll
     * callbacks don't redo the work. fromUser only decides whether the indicator row animates to
     * the new group.
     */
    fun selectItem(
        position: Int, fromUser: Boolean = true
    ) {
        val adapter = indicatorRecycler.adapter as? SelectAdapter<*, *> ?: return
        // 处理特殊值
        val actualPosition = when (position) {
            Int.MAX_VALUE -> adapter.selectedPosition + 1
            Int.MIN_VALUE -> adapter.selectedPosition - 1
            else -> position
        }
        // 边界检查
        if (actualPosition !in 0 until adapter.itemCount) {
            return
        }
        // 如果当前已经是目标位置，直接返回
        if (adapter.selectedPosition == actualPosition) {
            return
        }
        adapter.selectPosition(actualPosition)
        // Must follow selectPosition, because the bounds come from the adapter's selected
        // position.
        updateGroupBounds()

        if (fromUser) {
            indicatorRecycler.smoothScrollToPosition(adapter.selectedPosition)
        }
    }

    // 在选择项改变后，确保选中项完全可见
    fun ensureSelectedVisible() {
        // 确保选中项能够完全显示
        val layoutManager = filterRecycler.layoutManager as? LinearLayoutManager ?: return
        // Scrolls only when the selected group lies wholly outside the visible range: to its last
        // item if it is to the left, to its first item if it is to the right. A partly visible
        // group is left alone.
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()

        if (groupEnd < firstVisible) {
            filterRecycler.smoothScrollToPosition(groupEnd)
        } else if (groupStart > lastVisible) {
            filterRecycler.smoothScrollToPosition(groupStart)
        }
    }


    private fun setupIndicatorRecycler() = with(indicatorRecycler) {
        layoutManager = CenterLayoutManager(context, RecyclerView.HORIZONTAL, false).setRecyclerView(this)
        val adapter = IndicatorAdapter(Objects.requireNonNull(filterGroups))
        adapter.setOnItemClickListener(this@FaceFilterView)
        adapter.setSelectInterceptor(this@FaceFilterView)
        setAdapter(adapter)
        addItemDecoration(SpaceItemPositionDecoration(indicatorDecorationFilter))
    }


    // 更新当前组的边界
    fun updateGroupBounds() {

        val indicatorAdapter = indicatorRecycler.adapter as? SelectAdapter<*, *> ?: return
        groupStart = getGroupStartIndex(indicatorAdapter.selectedPosition)
        // The end index is exclusive, hence the minus one. Example: with group sizes 3, 4 and 2
        // and group 1 selected, start is 3 and end is 7, so groupStart is 3 and groupEnd is 6.
        groupEnd = getGroupEndIndex(indicatorAdapter.selectedPosition) - 1
    }


    // 获取指定组的起始索引
    private fun getGroupStartIndex(groupIndex: Int): Int {
        // Sums the sizes of all groups before groupIndex, giving 0 for the first group.
        var startIndex = 0
        for (i in 0 until groupIndex) {
            startIndex += filterGroups[i].filterList.size
        }
        return startIndex
    }

    // 获取指定组的结束索引
    private fun getGroupEndIndex(groupIndex: Int): Int {
        return getGroupStartIndex(groupIndex) + filterGroups[groupIndex].filterList.size
    }

    // 设置背景颜色
    fun setItemBgColor(color: ColorStateList) {
        (filterRecycler.adapter as? FaceFilterAdapter)?.setCornerColor(color)
    }

    fun setIndicatorTextColor(color: ColorStateList) {
        (indicatorRecycler.adapter as? IndicatorAdapter)?.setTextColor(color)
    }

    fun setBottomTextColor(color: ColorStateList) {
        (filterRecycler.adapter as? FaceFilterAdapter)?.setTextColor(color)
    }

    class IndicatorDecoration(context: Context) : SpaceItemPositionDecoration.PositionOffsetListener {
        /**
         * Outer padding in pixels, applied at the row's two ends.
         */
        val edgeMargin = DensityUtils.dp2px(context, 16f)

        override fun onItemOffsets(
            positionDecorator: SpaceItemPositionDecoration,
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = positionDecorator.getPosition(view, parent)
            val itemCount = positionDecorator.getItemCount(parent)

            // The first matching branch wins.
            when (position) {
                0 -> outRect.left = edgeMargin
                itemCount - 1 -> outRect.right = edgeMargin
            }
        }
    }

    class FilterDecoration(context: Context, private val filterView: FaceFilterView) : SpaceItemPositionDecoration.PositionOffsetListener {

        val edgeMargin = DensityUtils.dp2px(context, 16f)
        /**
         * A one-dp unit; vertical spacing and in-group gaps are multiples of it.
         */
        val smallMargin = DensityUtils.dp2px(context, 1f)

        override fun onItemOffsets(
            positionDecorator: SpaceItemPositionDecoration, outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            val position = positionDecorator.getPosition(view, parent)
            val itemCount = positionDecorator.getItemCount(parent)


            outRect.top = 8 * smallMargin
            outRect.bottom = 12 * smallMargin
            when (position) {
                0 -> outRect.left = edgeMargin
                itemCount - 1 -> outRect.right = edgeMargin
            }

            // Positions beyond filterItems keep only the edge and vertical offsets.
            val item = filterView.filterItems.getOrNull(position) ?: return

            // Inner sides override the edge margins. Neighbors in the same group get 5 units on
            // each side, 10 between them. Neighbors in different groups get half of edgeMargin
            // each, so a group break is as wide as one edge margin.
            if (position > 0) {
                if (filterView.filterItems[position - 1].groupName == item.groupName)
                    outRect.left = 5 * smallMargin
                else {
                    outRect.left = edgeMargin / 2
                }
            }

            if (position < itemCount - 1) {
                if (filterView.filterItems[position + 1].groupName == item.groupName)
                    outRect.right = 5 * smallMargin
                else {
                    outRect.right = edgeMargin / 2
                }
            }
        }
    }

    interface FaceFilterListener {
        fun onFilterSelected(filterEnum: Filter, fromUser: Boolean)
    }

    /**
     * Adds each non-empty group's range to the refs, starting from their current values, and
     * selects the group whose [start, end) holds the flat position. Empty groups are skipped, and
     * a position past the last group selects nothing.
     */
    private fun selectGroupForPosition(groupStart: Ref.IntRef, groupEnd: Ref.IntRef, position: Int, fromUser: Boolean) {
        filterGroups.forEachIndexed { index, group ->
            if (group.filterList.isNotEmpty()) {
                groupStart.element = groupEnd.element
                groupEnd.element = groupStart.element + group.filterList.size
                if (position in groupStart.element until groupEnd.element) {
                    selectItem(index, fromUser)
                    return
                }
            }
        }
    }

    fun onAdapterSelected(
        adapter: BaseQuickAdapter<*, *>, position: Int, fromUser: Boolean = true, fromUserInteraction: Boolean = true
    ) {
        // For IndicatorAdapter: animate the indicator and, for user actions, bring the group's
        // filters into view. For FaceFilterAdapter: report the filter, then scroll to it and
        // select its group.
        when (adapter) {
            is IndicatorAdapter -> {
                if (fromUser) {
                    indicatorRecycler.smoothScrollToPosition(position)
                }
                updateGroupBounds()
                if (fromUser) {
                    ensureSelectedVisible()
                }
            }

            is FaceFilterAdapter -> {
                val filterAdapter = filterRecycler.adapter as? FaceFilterAdapter ?: return
                // fromUserInteraction is what the listener sees; fromUser only decides whether the
                // group selection animates the indicator.
                faceFilterListener?.onFilterSelected(
                    filterAdapter.getItem(position), fromUserInteraction
                )

                // Fresh refs starting at 0 for each selection, because selectGroupForPosition adds
                // into them.
                val groupStart = Ref.IntRef()
                val groupEnd = Ref.IntRef()
                SmoothScrollHelper.smoothScrollView(filterRecycler, position, 100f) {
                    selectGroupForPosition(groupStart, groupEnd, position, fromUser)
                }
            }
        }

    }

    /**
     * Both adapters send taps here, with both flags true.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        onAdapterSelected(adapter, position)
    }

    fun setListener(faceFilterListener: FaceFilterListener?): FaceFilterView {
        this.faceFilterListener = faceFilterListener
        return this
    }

    /**
     * Selects the first filter whose name matches and syncs the indicator to its group by
     * groupName. It neither scrolls the filter row nor calls the listener; an unmatched or already
     * selected name changes nothing.
     */
    fun setFilterName(str: String) {
        val filterAdapter = filterRecycler.adapter as? FaceFilterAdapter ?: return
        filterAdapter.data.forEachIndexed { index, filterEnum ->
            if (filterEnum.name == str) {
                if (index == filterAdapter.selectedPosition) return
                filterAdapter.selectPosition(index)
                val findItem = filterGroups.firstOrNull { it.name == filterEnum.groupName }
                findItem?.let {
                    val groupIndex = filterGroups.indexOf(it)
                    (indicatorRecycler.adapter as? IndicatorAdapter)?.selectPosition(groupIndex)
                    (indicatorRecycler.layoutManager as? LinearLayoutManager)?.scrollToPosition(groupIndex)
                    updateGroupBounds()
                }
                return
            }
        }
    }


    /**
     * Finds the filter by equality in the adapter data. Null means the first filter, and an item
     * not in the data is ignored. The listener gets false as its interaction flag.
     */
    fun selectFilterItem(filterItem: Filter?, fromUser: Boolean = true) {
        val bottomAdapter = filterRecycler.adapter as? FaceFilterAdapter ?: return

        if (bottomAdapter.itemCount == 0) return
        val index = filterItem?.let { filterItem ->
            bottomAdapter.data.indexOf(filterItem)
        } ?: 0
        LogUtils.debug("test_", "----$index")


        if (index >= 0) {
            bottomAdapter.selectPosition(index)
            onAdapterSelected(bottomAdapter, index, fromUser, false)
            if (fromUser) {
                // This scroll comes on top of the SmoothScrollHelper scroll started in
                // onAdapterSelected.
                filterRecycler.smoothScrollToPosition(index)
            }
        }
    }

    /**
     * Returns both rows to their first item without animation; any exception is logged, not
     * thrown.
     */
    fun resetSelection() {
        try {
            (indicatorRecycler.adapter as? SelectAdapter<*, *>)?.selectPosition(0)
            (filterRecycler.adapter as? SelectAdapter<*, *>)?.selectPosition(0)
            updateGroupBounds()

            indicatorRecycler.scrollToPosition(0)
            filterRecycler.scrollToPosition(0)
        } catch (e: Exception) {
            LogUtils.logError(e)
        }
    }

    fun setFunctionLock(lock: FunctionLock) {
        this.functionLock = lock
    }

    override fun canSelect(position: Int): Boolean {
        // This view is the interceptor of both adapters, so a locked FunctionLock blocks selection
        // in each.
        if (functionLock?.isLocked() == true) return false
        return super.canSelect(position)
    }

    override fun canDeselect(position: Int): Boolean {
        return super.canDeselect(position)
    }
}

/*
 * Builds a weighted FrameLayout that holds a RecyclerView inside a horizontal LinearLayout, and
 * manages one optional floating item view placed beside it. attachTo must run first. It puts the
 * RecyclerView in the frame and adds the frame to the root, with margins taken from the theme's
 * padding values. bindItem records the helper and then adds or removes the floating view,
 * depending on whether the helper has a current item. After that it resets the frame's end margin
 * to match. currentHolder decides whether itemView exists, and currentBinder lets scrollToItem
 * skip the item that is already floating.
 */
package com.ralbenex.commont.adapter.navigation

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import unnamed.CanvasDrawState
import unnamed.IndicatorTheme
import unnamed.ItemHolderBinder
import unnamed.SmoothScrollHelper
import androidx.compose.ui.unit.dp

/**
 * 近端悬浮导航的容器处理器
 * 负责处理悬浮View的添加、移除、边距设置等容器相关操作
 */
class FloatNavigationContainer(
    context: Context,
    private val floatingConfig: IndicatorTheme,
    private val densityProvider: CanvasDrawState
) {
    val container = FrameLayout(context)
    val recyclerView = RecyclerView(context)
    /**
     * Set when a floating view is added and cleared when it is removed; the itemView getter reads
     * from it.
     */
    private var currentHolder: ItemHolderBinder<*,*>? = null
    private var currentBinder: NavigationDataHelper<*>? = null

    /**
     * 获取当前悬浮View
     */
    val itemView: View?
        get() = currentHolder?.getOrCreateHolder()?.itemView

    /**
     * 将内部的RecyclerView添加到容器中
     */
    fun attachTo(root: LinearLayout) {
        // Clipping is turned off before attaching, so children drawn beyond the list bounds stay
        // visible.
        disableRecyclerClip()
        attachRecyclerView(root)
    }

    /**
     * 禁用RecyclerView的裁剪
     */
    private fun disableRecyclerClip() {
        recyclerView.clipChildren = false
    }

    /**
     * 更新RecyclerView的item
     */
    fun notifyItemsChanged() {
        // Nothing happens without an adapter or with zero items. Otherwise every position is
        // rebound; for example, 5 items gives notifyItemRangeChanged(0, 5).
        val adapter = recyclerView.adapter ?: return
        if (adapter.itemCount == 0) return
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
    }

    /**
     * 滚动到指定项
     */
    fun scrollToItem(item: Any) {
        // The item shown as the floating view is not scrolled to. Other items are looked up by
        // equality in the adapter data, and an item not in the list (index -1) is ignored.
        if (item != currentBinder?.currentItem) {
            (recyclerView.adapter as? BaseQuickAdapter<*, *>)?.let { adapter ->
                val index = (adapter.data as List<Any?>).indexOf(item)
                if (index < 0) return
                SmoothScrollHelper.smoothScrollView(recyclerView, index)
            }
        }
    }

    /**
     * Creates the holder for the helper's current item and attaches its view to the given group,
     * binding data last. The parameter shadows the container field, so the view goes into the
     * caller's layout, not the frame. Returns without change when there is no current item.
     */
    private fun <T:Any> addItemView(
        helper: NavigationDataHelper<T>,
        container: ViewGroup,
        width: Int?,
        height: Int?,
    ) {
        val directItem = helper.currentItem ?: return
        val directBinder = helper.getBinder(1)
        currentHolder = ItemHolderBinder(container, directBinder, directItem)
        val itemHolderBinder = currentHolder!!
        itemHolderBinder.getOrCreateHolder().itemView.let { itemView ->
            // 设置点击事件：未被绑定器处理时交给内部监听
            itemView.setOnClickListener {
                // The binder gets the first chance at the click and receives refreshFloatingView
                // so it can rebind the floating view. If it returns false, the helper's internal
                // listener handles the click.
                if (!directBinder.handleClick(directItem, it, ::refreshFloatingView)) {
                    helper.internalListener.onItemChildClick(it, directItem)
                }
            }
            // Width and height replace the existing values only when they are non-null.
            val lp = (itemView.layoutParams.toLinearParams()).apply {
                width?.let { this.width = it }
                height?.let { this.height = it }
            }
            applyPadding(lp, floatingConfig.paddingValues)
            // 设置左边距
            lp.marginStart = 0
            container.addView(itemView, lp)
        }
        // 回填数据
        itemHolderBinder.bindHolder()
    }

    /**
     * Converts each side of the padding to whole pixels with the provider's density, resolving
     * start and end against its layout direction.
     */
    private fun applyPadding(lp: ViewGroup.MarginLayoutParams, value: PaddingValues) {
        val density = densityProvider.density
        with(density) {
            lp.marginStart = value.calculateStartPadding(densityProvider.layoutDirection).roundToPx()
            lp.marginEnd = value.calculateEndPadding(densityProvider.layoutDirection).roundToPx()
            lp.topMargin = value.calculateTopPadding().roundToPx()
            lp.bottomMargin = value.calculateBottomPadding().roundToPx()
        }
    }

    /**
     * 将RecyclerView添加到水平容器中
     */
    private fun attachRecyclerView(root: LinearLayout) {
        densityProvider.density
        container.addView(recyclerView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
        ))
        // Zero width with weight 1 lets the frame take whatever space is left in the root after
        // other children such as the floating view.
        val lp = LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.WRAP_CONTENT, 1f)  // weight = 1
        applyPadding(lp, floatingConfig.paddingValues)
        container.clipChildren = false
        root.addView(container, lp)
    }

    /**
     * 更新悬浮控件
     */
    fun bindItem(
        helper: NavigationDataHelper<*>,
        container: LinearLayout,
        width: Int? = null,
        height: Int? = null,
    ) {
        currentBinder = helper
        updateItemView(helper, container, width, height)
    }

    private fun refreshFloatingView() {
        currentHolder?.bindHolder()
    }

    /**
     * 更新悬浮View
     */
    @Suppress("UNCHECKED_CAST")
    private fun updateItemView(
        helper: NavigationDataHelper<*>,
        container: ViewGroup,
        width: Int?,
        height: Int?,
    ) {
        // 判断需要显示还是清理悬浮View
        val shouldDirect = helper.currentItem != null

        // Nothing changes when the view's presence already matches. An existing view is kept
        // without rebinding, even if the current item differs, and the margin update is skipped
        // too.
        if ((itemView != null) == shouldDirect) {
            return
        }

        if (shouldDirect) {
            addItemView(helper as NavigationDataHelper<Any>,container, width, height)
        } else {
            removeItemView()
        }

        // 更新边距
        updateEndMargin()
    }

    /**
     * 移除悬浮View
     */
    private fun removeItemView() {
        // currentHolder is cleared first so itemView reads null afterwards; the view is detached
        // from whichever parent holds it.
        itemView?.let { itemView ->
            currentHolder = null
            (itemView.parent as? ViewGroup)?.removeView(itemView)
        }
    }

    /**
     * 更新容器的结束边距
     */
    private fun updateEndMargin() {
        // Applies only once the frame has margin layout params, which attachTo sets. With a
        // floating view, the end margin becomes labelSpacing in dp converted to pixels. Without
        // one, it returns to the theme's end padding.
        val density = densityProvider.density
        (container.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            if (itemView == null) {
                marginEnd = with(density) {
                    floatingConfig.paddingValues.calculateEndPadding(densityProvider.layoutDirection).roundToPx()
                }
            } else {
                marginEnd = with(density) { floatingConfig.labelSpacing.dp.roundToPx() }
            }
        }
    }

    /**
     * 将LayoutParams转换为LinearLayout.LayoutParams
     */
    private fun ViewGroup.LayoutParams?.toLinearParams(): LinearLayout.LayoutParams {
        // An existing LinearLayout.LayoutParams is returned as the same object and then changed in
        // place by the caller. Margin params keep their margins when copied, other params keep
        // only width and height, and missing params default to wrap content.
        return when (this) {
            null -> LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            is LinearLayout.LayoutParams -> this
            is ViewGroup.MarginLayoutParams -> LinearLayout.LayoutParams(this)
            else -> LinearLayout.LayoutParams(this)
        }
    }
}

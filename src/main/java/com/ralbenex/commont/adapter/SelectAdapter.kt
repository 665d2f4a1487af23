package com.ralbenex.commont.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * A list adapter with one selected item that a click selects; listeners may refuse a selection.
 */
abstract class SelectAdapter<T, VH : BaseViewHolder>(
    layoutResId: Int,
    list: List<T>? = null,
): BaseQuickAdapter<T, VH>(layoutResId, list?.let { it as? MutableList<T> ?: it.toMutableList() }) {

    /** Asked before a click selects an item. */
    interface OnSelectListener {
        fun canSelect(position: Int): Boolean = true

        /** True takes the click away from the selection. */
        fun interceptSelect(position: Int): Boolean = false
    }

    /** Asked before a click selects an item or deselects the selected one. */
    interface SelectInterceptor {
        fun canSelect(position: Int): Boolean = true

        fun canDeselect(position: Int): Boolean = true
    }

    /** Asked before a click selects an item. */
    interface SelectListener {
        fun isSelectable(position: Int): Boolean = true
    }

    var onSelectListener: OnSelectListener? = null
    private var selectInterceptor: SelectInterceptor? = null
    private var selectListener: SelectListener? = null

    fun setSelectInterceptor(interceptor: SelectInterceptor?) {
        selectInterceptor = interceptor
    }

    fun setSelectListener(listener: SelectListener?) {
        selectListener = listener
    }

    /**
     * -1 means nothing is selected. Out-of-range values are stored but not notified.
     */
    var selectedPosition: Int = -1

    /**
     * 是否可以反选
     */
    var allowDeselect: Boolean = false

    var firstItemSelectable: Boolean = false

    var forceSelect: Boolean = false

    open fun selectPosition(position: Int) {
        val lastPosition = this.selectedPosition
        this.selectedPosition = position
        if (selectedPosition in 0 until itemCount) {
            // The coroutine notifies the position passed in, even if another selection happens
            // before it runs.
            GlobalScope.launch(Dispatchers.Main) {
                onSelectChanged(position, true)
            }
        }
        if (lastPosition in 0 until itemCount) {
            GlobalScope.launch(Dispatchers.Main) {
                onSelectChanged(lastPosition, false)
            }
        }
    }

    /** Redraws the item at [position] after it was selected or deselected. */
    open fun onSelectChanged(position: Int, selected: Boolean) {
        notifyItemChanged(position)
    }

    fun isPositionSelected(position: Int): Boolean {
        return this.selectedPosition == position
    }

    /** Whether the item that [holder] shows is the selected one. */
    fun isItemSelected(holder: BaseViewHolder): Boolean {
        return isPositionSelected(holder.layoutPosition - headerLayoutCount)
    }
    fun getSelectedItem(): T? {
        return getItemOrNull(selectedPosition)
    }

    /** Tells the item click listener about [position]; subclasses call it where they handle a click themselves. */
    open fun onItemSelected(view: View, position: Int) {
        getOnItemClickListener()?.onItemClick(this, view, position)
    }

    var onSelectInterceptor: ((view: View, position: Int) -> Boolean)? = null

    /** False drops the click before any selection listener is asked. */
    open fun isSelectionEnabled(): Boolean = true

    override fun setOnItemClick(v: View, position: Int) {
        if (!isSelectionEnabled()) return
        // Returning true skips both the selection change and the superclass click handling.
        if (onSelectInterceptor?.invoke(v, position) == true) {
            return
        }
        val listener = onSelectListener
        if (listener != null && (listener.interceptSelect(position) || !listener.canSelect(position))) {
            return
        }
        if (selectListener?.isSelectable(position) == false) {
            return
        }
        val interceptor = selectInterceptor
        if (interceptor != null) {
            val allowed = if (position == selectedPosition) interceptor.canDeselect(position) else interceptor.canSelect(position)
            if (!allowed) return
        }

        // Clicking the selected item again deselects it if allowDeselect is set. Otherwise
        // forceSelect lets the click through unchanged, and firstItemSelectable lets it through
        // only for position 0. In every other case the click is swallowed.
        if (selectedPosition == position) {
            if (allowDeselect) {
                // 允许反选，则为设置为-1，不选择
                selectPosition(-1)
            } else {
                if (!forceSelect) {
                    // 不允许反选同时不强制选择
                    if (firstItemSelectable) {
                        if (position != 0) {
                            return
                        } else {
                            // 第一个可以选，则继续走下面的逻辑
                        }
                    } else {
                        return
                    }
                } else {
                    // 强制选择
                }
            }
        } else {
            selectPosition(position)
        }
        super.setOnItemClick(v, position)
    }
}

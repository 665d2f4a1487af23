package com.ralbenex.commont.widget

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class RadioBaseQuickAdapter<T, VH : BaseViewHolder>(
    layoutResId: Int,
    data: MutableList<T>? = null,
): BaseQuickAdapter<T, VH>(layoutResId, data) {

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
            // The coroutine reads selectedPosition when it runs, not when it is launched, so if
            // another selection happens first, the newer position is notified.
            GlobalScope.launch(Dispatchers.Main) {
                notifyItemChanged(selectedPosition)
            }
        }
        if (lastPosition in 0 until itemCount) {
            GlobalScope.launch(Dispatchers.Main) {
                notifyItemChanged(lastPosition)
            }
        }
    }

    fun isPositionSelected(position: Int): Boolean {
        return this.selectedPosition == position
    }
    fun getSelectedItem(): T? {
        return getItemOrNull(selectedPosition)
    }

    var onSelectInterceptor: ((view: View, position: Int) -> Boolean)? = null

    override fun setOnItemClick(v: View, position: Int) {
        // Returning true skips both the selection change and the superclass click handling.
        if (onSelectInterceptor?.invoke(v, position) == true) {
            return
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

package com.ralbenex.commont.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A list adapter whose rows split the list's inner width into [divideCount] equal parts, one part a row.
 * Subclasses call super.convert before binding their own views.
 */
open class DivideEquallyAdapter<T, VH : BaseViewHolder>(
    layoutResId: Int,
    list: List<T>? = null,
    private val divideCount: Int,
) : BaseQuickAdapter<T, VH>(layoutResId, list?.toMutableList()) {

    override fun convert(holder: VH, item: T) {
        val parent = recyclerViewOrNull ?: return
        val params = holder.itemView.layoutParams ?: return
        val width = (parent.width - parent.paddingLeft - parent.paddingRight) / divideCount
        if (width > 0 && params.width != width) {
            params.width = width
            holder.itemView.layoutParams = params
        }
    }
}

package com.ralbenex.fu.widget.adppter

import android.content.res.ColorStateList
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralbenex.commont.adapter.SelectAdapter
import com.ralbenex.fu.R
import unnamed.FilterGroup

/**
 * The group strip above or below the filters: one name per group, the first group selected at
 * the start (the filter view reads the selected group's bounds right away).
 */
class IndicatorAdapter(groups: List<FilterGroup>) :
    SelectAdapter<FilterGroup, BaseViewHolder>(R.layout.item_face_filter_indicator, groups) {

    private var textColor: ColorStateList? = null

    init {
        selectedPosition = 0
    }

    override fun convert(holder: BaseViewHolder, item: FilterGroup) {
        (holder.itemView as? TextView)?.apply {
            setText(item.name)
            textColor?.let { setTextColor(it) }
        }
        holder.itemView.isSelected = isItemSelected(holder)
    }

    /** Colors of the group names, by selected state. */
    fun setTextColor(color: ColorStateList) {
        textColor = color
        notifyDataSetChanged()
    }
}

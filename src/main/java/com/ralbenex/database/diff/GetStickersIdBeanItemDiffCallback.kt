/*
 * Tells DiffUtil how to match sticker category rows across list updates, and when a matched row
 * needs rebinding.
 */
package com.ralbenex.database.diff

import androidx.recyclerview.widget.DiffUtil
import com.ralbenex.database.bean.GetStickersIdBean

class GetStickersIdBeanItemDiffCallback : DiffUtil.ItemCallback<GetStickersIdBean>() {
    override fun areItemsTheSame(
        oldItem: GetStickersIdBean, newItem: GetStickersIdBean
    ): Boolean {
        // Identity is className plus isDomestic, so the same className in both sets yields
        // distinct items.
        return oldItem.className == newItem.className && oldItem.isDomestic == newItem.isDomestic
    }

    override fun areContentsTheSame(
        oldItem: GetStickersIdBean, newItem: GetStickersIdBean
    ): Boolean {
        // Only updateTime and names are compared, so other changes keep the old binding.
        return oldItem.updateTime == newItem.updateTime &&
                oldItem.names == newItem.names
    }
}

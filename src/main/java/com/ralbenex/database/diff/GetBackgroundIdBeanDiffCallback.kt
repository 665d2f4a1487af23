/*
 * Tells DiffUtil how to match background category rows across list updates, and when a matched row
 * needs rebinding.
 */
package com.ralbenex.database.diff

import androidx.recyclerview.widget.DiffUtil
import com.ralbenex.database.bean.GetBackgroundIdBean

class GetBackgroundIdBeanDiffCallback : DiffUtil.ItemCallback<GetBackgroundIdBean>() {
    override fun areItemsTheSame(
        oldItem: GetBackgroundIdBean, newItem: GetBackgroundIdBean
    ): Boolean {
        // Identity is className plus isDomestic, so the same className with different isDomestic
        // values counts as two separate items.
        return oldItem.className == newItem.className && oldItem.isDomestic == newItem.isDomestic
    }

    override fun areContentsTheSame(
        oldItem: GetBackgroundIdBean, newItem: GetBackgroundIdBean
    ): Boolean {
        // DiffUtil only asks this for pairs that passed areItemsTheSame; a difference in any of
        // the three fields rebinds the row.
        return oldItem.updateTime == newItem.updateTime &&
                oldItem.names == newItem.names && oldItem.classNameUrl == newItem.classNameUrl
    }
}

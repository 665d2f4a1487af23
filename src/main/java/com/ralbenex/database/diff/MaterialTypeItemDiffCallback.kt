/*
 * Lets DiffUtil match material category rows and decide whether a matched row must be rebound.
 */
package com.ralbenex.database.diff

import androidx.recyclerview.widget.DiffUtil
import com.ralbenex.database.bean.MaterialTypeBean

class MaterialTypeItemDiffCallback : DiffUtil.ItemCallback<MaterialTypeBean>() {
    override fun areItemsTheSame(oldItem: MaterialTypeBean, newItem: MaterialTypeBean): Boolean {
        // className plus isDomestic form the key, so equal names with different isDomestic stay
        // separate.
        return oldItem.className == newItem.className && oldItem.isDomestic == newItem.isDomestic
    }

    override fun areContentsTheSame(oldItem: MaterialTypeBean, newItem: MaterialTypeBean): Boolean {
        // updateTime alone signals a content change.
        return oldItem.updateTime == newItem.updateTime
    }
}

/*
 * Lets DiffUtil match mask category rows and decide whether a matched row must be rebound.
 */
package com.ralbenex.database.diff

import androidx.recyclerview.widget.DiffUtil
import com.ralbenex.database.bean.MaskTypeBean

class MaskTypeItemDiffCallback : DiffUtil.ItemCallback<MaskTypeBean>() {
    override fun areItemsTheSame(oldItem: MaskTypeBean, newItem: MaskTypeBean): Boolean {
        // The composite key keeps domestic and non-domestic categories with equal className apart.
        return oldItem.className == newItem.className && oldItem.isDomestic == newItem.isDomestic
    }

    override fun areContentsTheSame(oldItem: MaskTypeBean, newItem: MaskTypeBean): Boolean {
        // updateTime alone signals a content change.
        return oldItem.updateTime == newItem.updateTime
    }
}

/*
 * Lets a list differ compare mask types by whole-object equality, so any changed field makes them
 * count as different items rather than one updated item.
 */
package com.ralbenex.newphotofix.controller.overlayer

import androidx.recyclerview.widget.DiffUtil
import com.ralbenex.database.bean.MaskTypeBean

class MaskTypeBeanDiffCallback : DiffUtil.ItemCallback<MaskTypeBean>() {

    override fun areItemsTheSame(oldItem: MaskTypeBean, newItem: MaskTypeBean): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: MaskTypeBean, newItem: MaskTypeBean): Boolean {
        return oldItem == newItem
    }
}

/*
 * Lets DiffUtil match puzzle category rows and decide whether a matched row must be rebound.
 */
package com.ralbenex.database.diff

import androidx.recyclerview.widget.DiffUtil
import com.ralbenex.database.bean.PuzzleTypeBean

class PuzzleTypeItemDiffCallback : DiffUtil.ItemCallback<PuzzleTypeBean>() {
    override fun areItemsTheSame(oldItem: PuzzleTypeBean, newItem: PuzzleTypeBean): Boolean {
        // className plus isDomestic form the key, so equal names with different isDomestic stay
        // separate.
        return oldItem.className == newItem.className && oldItem.isDomestic == newItem.isDomestic
    }

    override fun areContentsTheSame(oldItem: PuzzleTypeBean, newItem: PuzzleTypeBean): Boolean {
        // updateTime alone signals a content change.
        return oldItem.updateTime == newItem.updateTime
    }
}

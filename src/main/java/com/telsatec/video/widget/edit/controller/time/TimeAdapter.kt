/*
 * Shows playback speed multipliers as labels with an "x" suffix and marks the selected row; create
 * supplies five speeds and init preselects index 2, the 1.0 entry.
 */
package com.telsatec.video.widget.edit.controller.time

import android.annotation.SuppressLint
import android.widget.TextView
import com.ralbenex.commont.adapter.SelectAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telsatec.video.R

class TimeAdapter(
    list: MutableList<String>? = null
) : SelectAdapter<String, BaseViewHolder>(R.layout.item_time, list) {

    init {
        selectPosition(2)
    }

    companion object {
        fun create(): TimeAdapter {
            val data = mutableListOf("0.25", "0.5", "1.0", "2.0", "4.0")
            return TimeAdapter(data)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: String) {

        holder.getView<TextView>(R.id.tv_speed).apply {
            text = "${item}x"
            // Selection is recomputed on each bind, so rebinding after a selection change
            // refreshes the highlight.
            isSelected = isItemSelected(holder)
        }
    }
}

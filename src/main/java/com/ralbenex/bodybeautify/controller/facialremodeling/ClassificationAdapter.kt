/*
 * Lists facial-remodeling categories with one selected row and an optional red dot on each. The
 * selection lives in selectedPosition, and changing it refreshes only the old and new rows with a
 * payload. A dot shows only when the item asks for one and TipPreferences still allows the tip
 * keyed by "FacialRemodeling" plus the type. The first click on that item clears the dot and
 * records this.
 */
package com.ralbenex.bodybeautify.controller.facialremodeling

import android.view.View
import androidx.annotation.StringRes
import com.ralbenex.body.R
import com.ralbenex.commont.widget.SuperTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.TipPreferences

class ClassificationAdapter(
    list: List<ClassificationAdapter.ClassificationItem>,
) : BaseQuickAdapter<ClassificationAdapter.ClassificationItem, BaseViewHolder>(
        R.layout.item_facial_remodeling_classification, list.toMutableList(),
    ) {
    data class ClassificationItem(
        @StringRes val nameRes: Int,
        val type: Int,
        val needShowRedPoint: Boolean = false,
    ) {
        // The red point state is persisted per classification type
        var showRedPoint = needShowRedPoint && TipPreferences.shouldShowTip("FacialRemodeling${type}")

        /**
         * Returns true only when a visible dot is cleared. It then resets the flag and disables
         * the stored tip for this type.
         */
        fun consumeRedPoint(): Boolean {
            return if (showRedPoint) {
                showRedPoint = false
                TipPreferences.disableTip("FacialRemodeling${type}")
                true
            } else {
                false
            }
        }

        override fun toString(): String {
            return "Bean(name=$nameRes, type=$type, needShowRedPoint=$needShowRedPoint)"
        }
    }

    @JvmField
    var selectedPosition: Int = 0

    fun setSelectedPosition(position: Int) {
        if (selectedPosition == position) return
        val formerPosition = selectedPosition
        this.selectedPosition = position
        // The old position is range-checked because it may be outside the current list, such as -1
        // or past the end after data shrinks.
        if (formerPosition >= 0 && formerPosition < data.size) {
            notifyItemChanged(formerPosition, false)
        }
        if (selectedPosition in data.indices) {
            notifyItemChanged(selectedPosition, true)
        }
    }

    override fun convert(holder: BaseViewHolder, item: ClassificationItem) {
        val itemView = holder.getView<SuperTextView>(R.id.item)
        itemView.setText(item.nameRes)
        // Compares the holder's current adapter position, not the item, with selectedPosition.
        itemView.isSelected = holder.absoluteAdapterPosition == selectedPosition
        holder.setGone(R.id.point_tag, !item.showRedPoint)
    }

    override fun setOnItemClick(view: View, position: Int) {
        super.setOnItemClick(view, position)
        // Only a dot that was actually cleared triggers a refresh, and the payload limits it to
        // the partial convert.
        if (getItemOrNull(position)?.consumeRedPoint() == true) {
            notifyItemChanged(position, true)
        }
    }

    override fun convert(
        holder: BaseViewHolder,
        item: ClassificationItem,
        payloads: List<Any>,
    ) {
        // The payload path updates only the selection and the dot, leaving the text as the full
        // convert set it.
        super.convert(holder, item, payloads)
        val itemView = holder.getView<SuperTextView>(R.id.item)
        itemView.isSelected = holder.absoluteAdapterPosition == selectedPosition

        holder.setGone(R.id.point_tag, !item.showRedPoint)
    }
}

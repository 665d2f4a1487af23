/*
 * Shows crop aspect ratios as CropFrameView rows in a RecyclerView, with one entry selected. Each
 * row is built in code at wrap-content width and full height. A full bind sets the row's ratio and
 * selected state, while the payload binds that selection changes trigger only refresh the selected
 * state. The first entry starts selected.
 */
package com.telsatec.video.widget.edit.controller.crop

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.commont.adapter.SelectAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.CropFrameView

class CropAdapter(list: MutableList<CropFrameView.AspectRatio>) :
    SelectAdapter<CropFrameView.AspectRatio, BaseViewHolder>(0, list) {

    init {
        selectPosition(0)
    }

    override fun createBaseViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = CropFrameView(parent.context).apply {

            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        return BaseViewHolder(view)
    }

    override fun convert(holder: BaseViewHolder, item: CropFrameView.AspectRatio) {
        val cropFrameView = holder.itemView as? CropFrameView
        cropFrameView?.apply {
            aspectRatio = item
            isSelected = isItemSelected(holder)
        }
    }

    override fun convert(
        holder: BaseViewHolder,
        item: CropFrameView.AspectRatio,
        payloads: List<Any>
    ) {
        super.convert(holder, item, payloads)
        val cropFrameView = holder.itemView as? CropFrameView
        cropFrameView?.apply {
            isSelected = isItemSelected(holder)
        }
    }

    override fun onSelectChanged(index: Int, isSelected: Boolean) {
        // Passing the flag as a payload makes RecyclerView rebind through the payload convert, so
        // only the selected state is refreshed and the ratio is left as it is.
        notifyItemChanged(index, isSelected)
    }

    companion object {
        fun createDefault(): CropAdapter {
            // The 0:0 entry comes first, so it is the one the init block selects.
            return CropAdapter(mutableListOf(
                CropFrameView.AspectRatio(0, 0),
                CropFrameView.AspectRatio(4, 3),
                CropFrameView.AspectRatio(1, 1),
                CropFrameView.AspectRatio(3, 4),
                CropFrameView.AspectRatio(16, 9),
                CropFrameView.AspectRatio(9, 16)))
        }
    }

}

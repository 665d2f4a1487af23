package com.ralbenex.fu.widget.adppter

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralbenex.commont.adapter.SelectAdapter
import com.ralbenex.fu.R
import unnamed.Filter

/**
 * The flat filter strip: each item shows the filter's icon and name, a mark while selected, and
 * the empty icon for the original.
 */
class FaceFilterAdapter(list: List<Filter>) :
    SelectAdapter<Filter, BaseViewHolder>(R.layout.item_face_filte_new, list) {

    private var cornerColor: ColorStateList? = null
    private var textColor: ColorStateList? = null

    override fun convert(holder: BaseViewHolder, item: Filter) {
        val selected = isItemSelected(holder)
        holder.itemView.isSelected = selected
        holder.getViewOrNull<ImageView>(R.id.filter_image)?.apply {
            setImageResource(item.iconId)
            visibility = if (item.isOrigin) View.INVISIBLE else View.VISIBLE
            cornerColor?.let { backgroundTintList = it }
            isSelected = selected
        }
        holder.getViewOrNull<View>(R.id.filter_empty_icon)?.visibility =
            if (item.isOrigin) View.VISIBLE else View.GONE
        holder.getViewOrNull<View>(R.id.filter_selected_icon)?.visibility =
            if (selected) View.VISIBLE else View.GONE
        holder.getViewOrNull<TextView>(R.id.filter_name)?.apply {
            setText(item.nameId)
            textColor?.let { setTextColor(it) }
            isSelected = selected
        }
    }

    /** Colors of the frame around each icon, by selected state. */
    fun setCornerColor(color: ColorStateList) {
        cornerColor = color
        notifyDataSetChanged()
    }

    /** Colors of the filter names, by selected state. */
    fun setTextColor(color: ColorStateList) {
        textColor = color
        notifyDataSetChanged()
    }
}

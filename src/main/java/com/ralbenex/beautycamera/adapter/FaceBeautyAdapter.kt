/*
 * Binds a selectable list of beauty options, each showing its name, icon, a selection state, a dot
 * and a tag. The dot hides when the controller's current value for the item's key equals the
 * item's standard value, so it marks options moved away from their standard. Refreshes go through
 * payloads: a Boolean from onSelectChanged rebinds the dot and the selection, while the Int sent
 * by resetFirstFlags rebinds only the dot.
 */
package com.ralbenex.beautycamera.adapter

import android.view.View
import com.ralbenex.beautycamera.R
import com.ralbenex.beautycamera.databinding.ItemFaceBeautyBinding
import com.ralbenex.commont.adapter.SelectAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import unnamed.BeautyParamsController
import unnamed.BeautyItem
import unnamed.ModelAttributes

class FaceBeautyAdapter(
    private val faceBeautyManager: BeautyParamsController, list: List<FaceBeautyItem>? = null
) : SelectAdapter<
        FaceBeautyAdapter.FaceBeautyItem, BaseDataBindingHolder<ItemFaceBeautyBinding>>
    (R.layout.item_face_beauty, list = list) {

    init {
        // Starts with position 0 selected.
        selectPosition(0)
    }

    data class FaceBeautyItem(
        val faceBeautyBean: BeautyItem,
        var data: ModelAttributes,
        var first: Boolean = true
    ) {
        fun isBeanSelectable(): Boolean {
            return faceBeautyBean.isNeedVip
        }

        override fun toString(): String {
            return "FuEffectBean(faceBeautyBean=$faceBeautyBean, data=$data, isFirst=$first)"
        }
    }

    /**
     * Rebinds the selected row through a Boolean payload, so its dot reflects a changed parameter
     * value.
     */
    fun refreshCurrentItem() {
        onSelectChanged(selectedPosition, true)
    }

    fun resetFirstFlags() {
        data.forEach {
            it.first = true
        }
        notifyItemRangeChanged(0, itemCount, 0)
    }

    override fun convert(
        holder: BaseDataBindingHolder<ItemFaceBeautyBinding>,
        item: FaceBeautyItem
    ) {
        val dataBinding = holder.dataBinding ?: return
        dataBinding.superView.isSelected = isItemSelected(holder)
        dataBinding.superView.setText(item.faceBeautyBean.nameId)
        dataBinding.superView.setTopDrawable(item.faceBeautyBean.imageId)
        dataBinding.point.isSelected = isItemSelected(holder)
        dataBinding.point.visibility =
            if (isSameEffect(item)) View.INVISIBLE else View.VISIBLE
        // The tag shows only when isBeanSelectable, which returns faceBeautyBean.isNeedVip, is
        // true.
        dataBinding.tag.visibility = if (!item.isBeanSelectable()) View.GONE else View.VISIBLE
    }

    override fun convert(
        holder: BaseDataBindingHolder<ItemFaceBeautyBinding>,
        item: FaceBeautyItem,
        payloads: List<Any>
    ) {
        // Selection is redrawn unless the payloads are exactly one Int: [0] updates only the dot,
        // while [true] or [0, true] also redraw selection.
        val isPartUpdate = payloads.any { it is Int }
        val dataBinding = holder.dataBinding ?: return
        dataBinding.point.visibility =
            if (isSameEffect(item)) View.INVISIBLE else View.VISIBLE

        if (!isPartUpdate || payloads.size != 1) {
            dataBinding.superView.isSelected = isItemSelected(holder)
            dataBinding.point.isSelected = isItemSelected(holder)
        }
    }

    private fun isSameEffect(item: FaceBeautyItem): Boolean {
        return faceBeautyManager.getParamValue(item.faceBeautyBean.key) == item.data.standard
    }

    override fun onSelectChanged(position: Int, selected: Boolean) {
        notifyItemChanged(position, selected)
    }
}

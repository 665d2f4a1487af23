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
        // The first item starts selected.
        selectPosition(0)
    }

    data class FaceBeautyItem(
        val faceBeautyBean: BeautyItem,
        var data: ModelAttributes,
        var first: Boolean = true
    ) {
        fun isBeanSelectable(): Boolean {
            return faceBeautyBean.isSelectable
        }

        override fun toString(): String {
            return "FuEffectBean(faceBeautyBean=$faceBeautyBean, data=$data, isFirst=$first)"
        }
    }

    fun refreshCurrentItem() {
        // The Boolean payload makes the selected row redraw its indicator and selection state.
        onSelectChanged(selectedPosition, true)
    }

    fun resetFirstFlags() {
        data.forEach {
            it.first = true
        }
        // The Int payload 0 marks a partial update. Rows refresh only indicator visibility and
        // keep their selection state.
        notifyItemRangeChanged(0, itemCount, 0)
    }

    override fun convert(
        holder: BaseDataBindingHolder<ItemFaceBeautyBinding>,
        item: FaceBeautyItem
    ) {
        val dataBinding = holder.dataBinding ?: return
        dataBinding.text.isSelected = isItemSelected(holder)
        dataBinding.text.text = item.faceBeautyBean.name
        dataBinding.text.setTopDrawable(item.faceBeautyBean.icon)
        dataBinding.indicator.isSelected = isItemSelected(holder)
        dataBinding.indicator.visibility =
            if (isSameEffect(item)) View.INVISIBLE else View.VISIBLE
        dataBinding.redTip.visibility = if (!item.isBeanSelectable()) View.GONE else View.VISIBLE
    }

    override fun convert(
        holder: BaseDataBindingHolder<ItemFaceBeautyBinding>,
        item: FaceBeautyItem,
        payloads: List<Any>
    ) {
        // Int payloads come from resetFirstFlags, and Booleans come from onSelectChanged.
        // Selection is reapplied unless the only payload is a single Int. Merged payloads always
        // reapply it.
        val isPartUpdate = payloads.any { it is Int }
        val dataBinding = holder.dataBinding ?: return
        dataBinding.indicator.visibility =
            if (isSameEffect(item)) View.INVISIBLE else View.VISIBLE

        if (!isPartUpdate || payloads.size != 1) {
            dataBinding.text.isSelected = isItemSelected(holder)
            dataBinding.indicator.isSelected = isItemSelected(holder)
        }
    }

    private fun isSameEffect(item: FaceBeautyItem): Boolean {
        return faceBeautyManager.getParamValue(item.faceBeautyBean.paramKey) == item.data.standard
    }

    override fun onSelectChanged(position: Int, selected: Boolean) {
        notifyItemChanged(position, selected)
    }
}

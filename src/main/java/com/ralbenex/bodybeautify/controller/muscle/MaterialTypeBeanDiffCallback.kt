package com.ralbenex.bodybeautify.controller.muscle

import androidx.recyclerview.widget.DiffUtil

import com.ralbenex.database.bean.MaterialTypeBean

/**
 * 物料类型实体差异回调类，用于RecyclerView的DiffUtil进行高效的列表更新
 */
class MaterialTypeBeanDiffCallback : DiffUtil.ItemCallback<MaterialTypeBean>() {

    /**
     * 判断两个物料类型实体是否为同一对象
     *
     * @param oldItem 旧数据项
     * @param newItem 新数据项
     * @return 如果两个对象的类名和地域标识都相等，则返回true
     */
    override fun areItemsTheSame(oldItem: MaterialTypeBean, newItem: MaterialTypeBean): Boolean {
        // Identity is className plus isDomestic. The same className with a different isDomestic
        // counts as a different item.
        return oldItem.className == newItem.className && oldItem.isDomestic == newItem.isDomestic
    }

    /**
     * 判断两个物料类型实体的内容是否相同
     *
     * @param oldItem 旧数据项
     * @param newItem 新数据项
     * @return 如果两个对象的名称相等，则返回true
     */
    override fun areContentsTheSame(oldItem: MaterialTypeBean, newItem: MaterialTypeBean): Boolean {
        // Only names is compared. A change in any other field does not rebind the row.
        return oldItem.names == newItem.names
    }
}

/*
 * Shows a looping strip of VIP feature cards whose images and titles come from two parallel
 * resource arrays. When the adapter attaches to a RecyclerView, it reads both arrays into
 * HomeVipItem objects and installs them wrapped in InfiniteList. InfiniteList reports
 * Int.MAX_VALUE as its size and maps positions back onto the real items with a modulo. convert
 * then binds the image and title of whichever item that position resolves to. Because the arrays
 * are read on attach, each attach rebuilds the list and replaces the previous data.
 */
package com.ralbenex.account.adapter

import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.usercenter.R
import com.ralbenex.usercenter.databinding.ItemHomeVipAutoBinding
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import unnamed.HomeVipItem

class UserHomeVipAutoAdapter :
    BaseQuickAdapter<HomeVipItem, BaseDataBindingHolder<ItemHomeVipAutoBinding>>(R.layout.item_home_vip_auto) {

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Both arrays are read at the same index, and the loop length comes from the image array;
        // an entry that is not a resource reference yields -1.
        val imgArr = context.resources.obtainTypedArray(R.array.home_vip_images)
        val titleRes = context.resources.obtainTypedArray(R.array.home_vip_titles)
        val dataList = mutableListOf<HomeVipItem>()
        val length = imgArr.length()
        for (i in 0 until length) {
            dataList.add(
                HomeVipItem(
                    imgRes = imgArr.getResourceId(i, -1),
                    titleRes = titleRes.getResourceId(i, -1)
                )
            )
        }
        // Safe to release here because the loop has already copied plain integer ids out of both
        // arrays.
        imgArr.recycle()
        titleRes.recycle()
        // The list reports Int.MAX_VALUE items, so the RecyclerView can scroll to positions far
        // beyond dataList; with three items, position 7 shows item 1.
        setNewInstance(InfiniteList(dataList))
    }

    /**
     * item has already been resolved through InfiniteList.get, so the bound image and title repeat
     * in a cycle as position grows.
     */
    override fun convert(holder: BaseDataBindingHolder<ItemHomeVipAutoBinding>, item: HomeVipItem) {
        holder.dataBinding?.rivHomeVip?.setImageResource(item.imgRes)
        holder.dataBinding?.tvHomeVip?.text = context.getString(item.titleRes)
    }

    /**
     * 无限列表
     * @param items 数据集合
     */
    class InfiniteList<T>(private val items: MutableList<T>) : MutableList<T> {

        /**
         * 虚拟总数量
         */
        private val virtualSize: Int
            get() = Int.MAX_VALUE

        /**
         * Additions and removals change the backing list, while the reported size stays fixed at
         * Int.MAX_VALUE.
         */
        override fun add(element: T): Boolean {
            return items.add(element)
        }

        override fun addAll(elements: Collection<T>): Boolean {
            return items.addAll(elements)
        }

        /**
         * The size never reflects the backing list, but isEmpty, contains and iterator do, so
         * iterating visits only the real items once.
         */
        override val size: Int
            get() = virtualSize

        fun removeItemAt(index: Int) = items.removeAt(index)

        override fun clear() {
            items.clear()
        }

        override fun addAll(index: Int, elements: Collection<T>): Boolean {
            return items.addAll(index, elements)
        }

        override fun add(index: Int, element: T) {
            items.add(index, element)
        }

        override fun contains(element: T): Boolean = items.contains(element)

        override fun containsAll(elements: Collection<T>): Boolean = items.containsAll(elements)

        /**
         * Wraps a non-negative index onto the backing list; with 4 items, index 10 reads items[2].
         */
        override operator fun get(index: Int): T = items[index % items.size]

        /**
         * Removal uses the index as given, without the modulo that get and set apply.
         */
        override fun removeAt(index: Int): T {
            return removeItemAt(index)
        }

        override fun indexOf(element: T): Int = items.indexOf(element)

        override fun isEmpty(): Boolean = items.isEmpty()

        override fun iterator(): MutableIterator<T> = items.iterator()

        override fun lastIndexOf(element: T): Int = items.lastIndexOf(element)

        override fun listIterator(): MutableListIterator<T> = items.listIterator()

        override fun listIterator(index: Int): MutableListIterator<T> {
            return items.listIterator(index)
        }

        override fun remove(element: T): Boolean {
            return items.remove(element)
        }

        override fun removeAll(elements: Collection<T>): Boolean {
            return items.removeAll(elements)
        }

        override fun retainAll(elements: Collection<T>) = items.retainAll(elements)

        /**
         * Uses the same modulo mapping as get, so index 5 with 4 items writes items[1], and the
         * call returns the element just written.
         */
        override operator fun set(index: Int, element: T): T {
            items[index % items.size] = element
            return element
        }

        override fun subList(fromIndex: Int, toIndex: Int): MutableList<T> = items.subList(fromIndex, toIndex)
    }
}

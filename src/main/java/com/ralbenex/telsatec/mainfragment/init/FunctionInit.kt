/*
 * Sets up the home function list. It restores a saved item order, binds FunctionAdapter, and links
 * a HorizontalSwipeBehavior with a DragMoveHelper. DragMoveHelper gets two callbacks that detach
 * and rebind the swipe behaviour, and the swipe callback in turn sets DragMoveHelper's default
 * drag directions. Item taps open the function and refresh that item.
 */
package com.ralbenex.telsatec.mainfragment.init

import android.view.View
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.reorderable.DragTipItemDecoration
import com.ralbenex.telsatec.adapter.FunctionAdapter
import com.ralbenex.telsatec.mainfragment.MainFragment
import com.ralbenex.telsatec.utils.DragMoveHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import unnamed.AccountCache
import unnamed.FunctionBean
import unnamed.HorizontalSwipeBehavior
import unnamed.ScrollHost

class FunctionInit : BaseInitDelegate() {

    private lateinit var functionAdapter: FunctionAdapter

    override fun setupView(mainFragment: MainFragment) {
        // 1、初始化列表拖动
        var dragList: ArrayList<Int>? = null

        // A size of -1 means no order was saved, and 0 also leaves dragList null for
        // createAdapter. With size 3, keys 0, 1 and 2 are read in order, and a missing index
        // yields 0.
        val savedSize = AccountCache.store.getInt("DragMoveHelper_New:size", -1)
        if (savedSize > 0) {
            dragList = ArrayList()
            for (i in 0 until savedSize) {
                val functionKey = AccountCache.store.getInt("DragMoveHelper_New:$i", 0)
                dragList.add(functionKey)
            }
        }
        functionAdapter = FunctionAdapter.createAdapter(dragList)
        // 2、绑定列表
        getBinding(mainFragment).functionList.apply {
            adapter = functionAdapter
            addItemDecoration(DragTipItemDecoration(getBinding(mainFragment).root.context))
        }
        val itemTouchHelper = HorizontalSwipeBehavior(
            ScrollHost(getBinding(mainFragment).functionList),
            2f,
            1f,
            -1f
        )

        fun attachRecycler() {
            itemTouchHelper.bindView(getBinding(mainFragment).functionList)
        }

        fun detachHelper() {
            itemTouchHelper.detach()
        }

        // The first lambda detaches the swipe behaviour and the second binds it again to the same
        // list.
        val dragMoveHelper = DragMoveHelper(getBinding(mainFragment).functionList, {
            detachHelper()
        }, {
            attachRecycler()
        })

        itemTouchHelper.setCallback { item, actionState, animState ->
            if (actionState == 0) {
                dragMoveHelper.setDefaultDragDirs(0)
            } else {
                if (animState == 0) {
                    dragMoveHelper.setDefaultDragDirs(
                        (1 shl 0) or (1 shl 1) or (1 shl 4) or (1 shl 5)
                    )
                }
            }
        }
        dragMoveHelper.let {
            // The helper observes the host activity's lifecycle, not the fragment view's.
            getHostActivity().lifecycle.addObserver(it)
        }

        // 3、绑定点击事件
        functionAdapter.setOnItemClickListener { adapter, view, position ->
            onFunctionItemClick(mainFragment, adapter, view, position)
        }
    }


    private fun onFunctionItemClick(
        mainFragment: MainFragment,
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // 过滤短时间重复点击
        if (BaseActivity.isFastClick()) {
            return
        }
        // The cast assumes every item at a tapped position is a FunctionBean.
        val functionBean = functionAdapter.getItem(position) as FunctionBean
        mainFragment.openFunction(functionBean.functionKey)
        // refreshItem runs after openFunction, with the same tapped bean.
        functionAdapter.refreshItem(functionBean)
    }
}

/*
 * Shows a horizontally scrolling VIP list. initData adds 5 dp item spacing, a left-to-right
 * horizontal layout and the auto adapter. One second later it smooth-scrolls the list toward index
 * 50.
 */
package com.ralbenex.account.fragment

import android.os.Bundle

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralbenex.account.adapter.UserHomeVipAutoAdapter
import com.ralbenex.commont.base.fragment.BaseViewDataBindingFragment
import com.ralbenex.commont.decoration.SpaceItemDecoration
import com.ralbenex.usercenter.R
import com.ralbenex.usercenter.databinding.FragmentHomeVipBinding

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import unnamed.DensityUtils2

class UserHomeVipFragment : BaseViewDataBindingFragment<FragmentHomeVipBinding>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_vip
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The spacing is 5 dp converted to pixels for this activity's density.
        val dp4 = DensityUtils2.dp2px(_mActivity, 5f)
        requireBinding().vipRecyclerView.addItemDecoration(SpaceItemDecoration(dp4))

        requireBinding().vipRecyclerView.layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)


        requireBinding().vipRecyclerView.adapter = UserHomeVipAutoAdapter()

        requireBinding().vipRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)


            }
        })

        // Scroll the list forward automatically after a short delay
        lifecycleScope.launch(Dispatchers.Main) {
            // lifecycleScope cancels this job if the fragment's lifecycle is destroyed before the
            // delay ends.
            delay(1000)
            // The scroll to index 50 is animated rather than jumping, and runs on Dispatchers.Main
            // because view calls must stay on the UI thread.
            requireBinding().vipRecyclerView.smoothScrollToPosition(50)
        }
    }

}

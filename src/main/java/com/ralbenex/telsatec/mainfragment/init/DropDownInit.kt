/*
 * Drives the home header's pull-down gesture and its top icons. A DropDownLayout listener fades in
 * a hint layout and darkens a mask as the pull progresses. A full pull opens search and schedules
 * hideBackground, which clears the mask a second later unless the layout is still expanded.
 * hidePending links these two paths: while it is set, onDropEnd leaves the mask alone for the
 * delayed hide to clear. Search opens from the button or a full pull through openSearch, which a
 * ClickThrottle guards against repeats, and the other icons open the user center, the membership
 * route or the guide.
 */
package com.ralbenex.telsatec.mainfragment.init

import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.ralbenex.account.UserCenterActivity
import com.ralbenex.commont.R
import com.ralbenex.database.bean.HairBean
import com.ralbenex.database.bean.MaskBean
import com.ralbenex.database.bean.MuscleBean
import com.ralbenex.database.bean.StickersBean
import com.ralbenex.telsatec.mainfragment.MainFragment
import com.ralbenex.telsatec.widget.DropDownLayout
import com.telsatec.search.SearchActivity
import kotlin.math.roundToInt
import unnamed.ClickThrottle
import unnamed.GuideManager
import unnamed.HomeFeatureTracker
import unnamed.LogUtils2
import unnamed.Router
import unnamed.ToastUtils

class DropDownInit : BaseInitDelegate() {
    /**
     * This is a single instance, so scheduleHide can remove an earlier post of it before posting
     * again.
     */
    private val hideRunnable: Runnable = Runnable { hideBackground() }
    /**
     * The flag is true from scheduleHide until hideBackground runs. It is readable from outside
     * but written only in this class.
     */
    var hidePending: Boolean = false
        private set

    // 防止短时间内重复打开搜索页
    private val delayTimer by lazy { createDelayTimer() }

    override fun setupView(mainFragment: MainFragment) {
        getBinding(mainFragment).dropDownLayout.setListener(object : DropDownLayout.OnDropDownListener {
            override fun onDropStart(view: DropDownLayout) {
                getBinding(mainFragment).dropDownDesLayout.visibility = View.VISIBLE
            }

            override fun onDropEnd(view: DropDownLayout) {
                getBinding(mainFragment).dropDownDesLayout.visibility = View.GONE
                // Resetting alpha to 0 makes the next drag start with the hint invisible.
                getBinding(mainFragment).dropDownDesLayout.alpha = 0f
                // After a full pull a hide is pending, so clearing the mask is left to
                // hideBackground.
                if (!this@DropDownInit.hidePending) {
                    getBinding(mainFragment).maskLayout.setBackgroundColor(Color.TRANSPARENT)
                }
            }

            override fun onDropProgress(view: DropDownLayout, percent: Float) {
                // The hint is fully opaque at half the pull: percent 0.3 gives 0.6, and 0.5 or
                // more gives 1.
                getBinding(mainFragment).dropDownDesLayout.alpha =
                    (percent * 2).coerceIn(0f, 1f)
                // Mask alpha is percent × 200, rounded. A full pull gives 200 of 255 and 0.25
                // gives 50, and the coercion keeps out-of-range progress within 0 to 255.
                val alpha = (percent * 200).roundToInt().coerceIn(0, 255)
                getBinding(mainFragment).maskLayout.setBackgroundColor(
                    Color.argb(alpha, 0, 0, 0)
                )
                // The comparison is exact, so only a progress of exactly 1f triggers search.
                if (percent == 1f) {
                    this@DropDownInit.scheduleHide()
                    this@DropDownInit.openSearch(false)
                }
            }
        })
        getBinding(mainFragment).btnSearch.setOnClickListener {
            onSearchClick(it)
        }
        // The top icons: settings opens the user center, pro and the subscription reminder the
        // membership page, help the home's guide. Instagram is bound by BillingInitDelegate.
        getBinding(mainFragment).ivSetting.setOnClickListener {
            getHostActivity().startActivity(Intent(getHostActivity(), UserCenterActivity::class.java))
        }
        // One listener is shared by the pro icon and the discount banner, and both navigate to the
        // "User" module's "UserVip" action.
        val openVip = View.OnClickListener { Router.builder().module("User").action("UserVip").build().navigate() }
        getBinding(mainFragment).ivPro.setOnClickListener(openVip)
        getBinding(mainFragment).bgDiscountInformation.setOnClickListener(openVip)
        getBinding(mainFragment).icHelp.setOnClickListener { guide.show(false) }
    }

    /**
     * The guide is built on the first help tap, from the binding current at that moment.
     */
    private val guide by lazy { GuideManager(getCurrentBinding()) }

    private fun createDelayTimer(): ClickThrottle {
        return ClickThrottle()
    }

    private fun hideBackground() {
        hidePending = false
        // If the layout is still expanded the mask stays dark, but hidePending is cleared either
        // way.
        if (getCurrentBinding()?.dropDownLayout?.isExpanded() != true) {
            getCurrentBinding()?.maskLayout?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    private fun onSearchClick(view: View) {
        openSearch(true)
    }

    private fun openSearch(isTap: Boolean) {
        // A throttled call shows a toast and skips both the launch and the tracking event.
        if (delayTimer.isThrottled()) {
            ToastUtils.show(R.string.tip_first_click)
            return
        }
        val intent = Intent(getHostActivity(), SearchActivity::class.java)
        getHostActivity().startActivity(
            intent, ActivityOptions.makeSceneTransitionAnimation(
                getHostActivity()
            ).toBundle()
        )
        // isTap is true from the button and false from a full pull, and it picks which tracker
        // event is sent.
        if (isTap) {
            HomeFeatureTracker.trackSearchTap()
        } else {
            HomeFeatureTracker.trackSearchSwipe()
        }
    }

    /**
     * This is the delay, in milliseconds, between a full pull and hideBackground.
     */
    private val hide_back_time: Long = 1000

    private fun scheduleHide() {
        hidePending = true
        getCurrentBinding()?.dropDownLayout?.apply {
            // Removing the runnable first keeps at most one hide queued, so repeated full pulls
            // restart the 1000 ms wait instead of stacking runs.
            removeCallbacks(hideRunnable)
            postDelayed(hideRunnable, hide_back_time)
        }
    }

    /**
     * Writes four beans into one Parcel and reads them back in the same order. It logs the
     * parcel's size and position before and after writing, and whether each read item equals its
     * original.
     */
    private fun testParcelable() {
        val list = listOf<Parcelable>(
            StickersBean(
                id = 1,
                small = "small",
                big = "big",
                viewNum = 1,
                pay = 13,
                style = 14,
                type = "type",
                order = 166
            ),
            MuscleBean(
                id = 1,
                small = "small",
                big = "big",
                viewNum = 11,
                vip = 21,
                className = "sb",
                name = "hello",
                isMan = true
            ),
            MaskBean(
                id = 1,
                small = "small",
                big = "big",
                viewNum = 31,
                isVip = true,
                className = "type",
                order = 1954
            ),
            HairBean(
                id = 1,
                small = "small",
                big = "big",
                viewNum = 61,
                pay = 781,
                style = 999,
                isMan = false
            )
        )


        val parcel = Parcel.obtain()
        LogUtils2.log(
            "test",
            parcel.dataSize(),
            parcel.dataPosition()
        )
        list.forEach { item ->
            parcel.writeParcelable(item, 0)
        }
        LogUtils2.log("test", parcel.dataSize(), parcel.dataPosition())

        // Rewinding to 0 makes reads start at the first written item, and reads must follow the
        // write order.
        parcel.setDataPosition(0)
        list.forEach { item ->
            val readItem = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                parcel.readParcelable(item.javaClass.classLoader, item.javaClass)
            } else {
                @Suppress("DEPRECATION")
                parcel.readParcelable(item.javaClass.classLoader)
            }
            LogUtils2.log("test",
                readItem == item, readItem, item
            )
        }
        // This returns the parcel to the pool, and it must not be used afterwards.
        parcel.recycle()
    }
}

package com.ralbenex.beautycamera

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.ralbenex.commont.base.activity.BaseActivity

/**
 * The camera pages' VIP tip: the VIP tag at the top centre of the page, shown while a VIP-only
 * beauty effect is on. It lies over the page's content and takes no touches.
 */
fun BaseActivity<*>.showVipTip() {
    val content = findViewById<FrameLayout>(android.R.id.content) ?: return
    val tip = content.findViewWithTag<View>(VIP_TIP_TAG) ?: ImageView(this).apply {
        tag = VIP_TIP_TAG
        setImageResource(R.drawable.icon_tag_vip)
        isClickable = false
        content.addView(
            this,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP or Gravity.CENTER_HORIZONTAL
            ).apply { topMargin = (VIP_TIP_TOP_DP * resources.displayMetrics.density).toInt() }
        )
    }
    tip.bringToFront()
    tip.visibility = View.VISIBLE
}

fun BaseActivity<*>.hideVipTip() {
    findViewById<FrameLayout>(android.R.id.content)?.findViewWithTag<View>(VIP_TIP_TAG)?.visibility = View.GONE
}

private const val VIP_TIP_TAG = "beauty_camera_vip_tip"
private const val VIP_TIP_TOP_DP = 60

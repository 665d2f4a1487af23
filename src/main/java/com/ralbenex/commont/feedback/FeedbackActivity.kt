/*
 * Activity that shows FeedbackFragment in its container layout. It is started through launch with
 * a boolean report flag passed as an intent extra. When the binding is created, the flag is read
 * and a fragment built for it is loaded into the binding's container view. The page title is a
 * fixed string.
 */
package com.ralbenex.commont.feedback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import com.ralbenex.commont.R
import com.ralbenex.commont.base.activity.BaseViewDataBindingActivity
import com.ralbenex.commont.databinding.ActivityContainerBinding

/**
 * 举报反馈页面
 *
 */

class FeedbackActivity : BaseViewDataBindingActivity<ActivityContainerBinding>() {

    companion object {
        fun launch(context: Context, report: Boolean) {
            val intent = Intent(context, FeedbackActivity::class.java)
            // This key must match the one read back in createBinding.
            intent.putExtra("report", report)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.activity_container

    override fun onInitUI(savedInstanceState: Bundle?) {

    }

    override fun createBinding(
        inflater: LayoutInflater,
        savedInstanceState: Bundle?,
    ): ActivityContainerBinding? =
        super.createBinding(inflater, savedInstanceState)?.also {
            // After recreation the flag is read from the saved bundle, or the intent if absent. On a
            // first launch it comes from the intent.
            val report = if (savedInstanceState != null) {
                savedInstanceState.getBoolean("report", intent.getBooleanExtra("report", false))
            } else {
                intent.getBooleanExtra("report", false)
            }
            FeedbackFragment.newInstance(report).apply {
                // A new FeedbackFragment is built and loaded on every binding creation, including
                // after the activity is recreated.
                this@FeedbackActivity.loadRootFragment(it.container.id, this)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getPageTitle(): String {
        return "反馈举报功能"
    }
}

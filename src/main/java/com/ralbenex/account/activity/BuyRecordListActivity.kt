/*
 * Compose screen listing purchase records. createComposeView installs BayRecord through setContent
 * and returns null rather than a view. BayRecord receives a throttled back action and a loader
 * that fetches from ProductRecordRepository, toasts a failure's non-blank message, and returns the
 * records reversed, or an empty list when there are none.
 */
package com.ralbenex.account.activity

import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.activity.BaseComposeActivity
import unnamed.ApiResult
import unnamed.ProductRecordRepository
import unnamed.getOrNull
import unnamed.BayRecord

class BuyRecordListActivity : BaseComposeActivity() {

    companion object {
        private fun handleBack(activity: BuyRecordListActivity) {
            // Taps that count as fast clicks are dropped, so rapid presses don't dispatch back
            // twice.
            if (BaseActivity.isFastClick()) {
                return
            }
            activity.onBackPressedDispatcher.onBackPressed()
        }

        @Composable
        private fun composeContent(activity: BuyRecordListActivity) = BayRecord(
            onBack = {
                handleBack(activity)
            },
            loader = {
                val result = ProductRecordRepository.getRecords()
                val errorMessage = result.message
                if (!errorMessage.isNullOrBlank() && result is ApiResult.Failure) {
                    // Only failures with a non-blank message are toasted; a success never shows
                    // one.
                    activity.showToast(errorMessage)
                }
                result.getOrNull()?.reversed() ?: emptyList()
            },
        )
    }

    override fun createComposeView(inflater: LayoutInflater, savedInstanceState: Bundle?): ComposeView? {
        setContent {
            composeContent(this)
        }
        return null
    }

    override fun onInitUI(savedInstanceState: Bundle?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun getPageTitle(): String = "购买记录"

}

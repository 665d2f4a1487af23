/*
 * Runs a single-item unlock purchase behind a loading indicator and reports the outcome to the
 * caller. onInitUI shows loading and calls startPurchase, which turns the FROM_UNLOCK extra into a
 * product ID through SubscriptionHolder and hands it the success and failure callbacks. Every
 * activity result goes to SubscriptionHolder first. Then request 502 retries the purchase while
 * VipManager is available, and 503 asks SubscriptionHolder to prepare a subscription. Success
 * returns RESULT_OK with a true "result" extra; failure hides loading and finishes without setting
 * a result here.
 */
package com.ralbenex.account.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ralbenex.commont.base.activity.ContainerActivity
import unnamed.Logger3
import unnamed.SubscriptionHolder
import unnamed.VipManager

/**
 * 单项付费页面（单独解锁某一项玩法）
 * 使用 SubscriptionHolder 统一处理购买流程
 */
class SinglePurchaseActivity : ContainerActivity() {

    companion object {
        private const val PURCHASE_REQUEST_CODE = 502
    }

    /**
     * Both callbacks are built once per activity, so handleUnlock and prepareSubscription receive
     * the same lambda instances, and each one forwards this activity to a top-level function.
     */
    private val onSuccess: () -> Unit = { onPurchaseSucceeded(this) }

    private val onFailed: () -> Unit = { onPurchaseFailed(this) }

    override fun onInitUI(savedInstanceState: Bundle?) {
        showLoading()
        startPurchase()
    }

    private fun startPurchase() {
        val intent = intent ?: return

        // -1 is the value used when FROM_UNLOCK is absent; which product it maps to is left to
        // SubscriptionHolder.getProductId.
        val fromUnlock = intent.getIntExtra("FROM_UNLOCK", -1)
        val productID = SubscriptionHolder.instance.getProductId(fromUnlock)
        Logger3.log("SinglePurchaseActivity", "productID $productID")

        // An empty product ID closes the page without calling either callback.
        if (productID.isNotEmpty()) {
            SubscriptionHolder.instance.handleUnlock(
                this,
                productID,
                onSuccess,
                onFailed
            )
        } else {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        
        // 委托给 SubscriptionHolder 处理支付平台回调
        SubscriptionHolder.instance.onActivityResult(requestCode, resultCode, data)

        // Runs for every request code after SubscriptionHolder has seen the result; 502 is the
        // same value as PURCHASE_REQUEST_CODE.
        when (requestCode) {
            502 -> {
                // Retries only while VipManager reports it is available; otherwise the page closes
                // with no result set.
                if (VipManager.getInstance().isAvailable()) {
                    showLoading()
                    startPurchase()
                } else {
                    finish()
                }
            }

            503 -> {
                SubscriptionHolder.instance.prepareSubscription(
                    this,
                    onSuccess,
                    onFailed
                )
            }
        }
    }

    override fun getPageTitle(): String = "Screen"

}

/**
 * 购买成功回调
 */
private fun onPurchaseSucceeded(activity: SinglePurchaseActivity) {
    activity.hideLoading()
    Logger3.log("SinglePurchaseActivity", "success")
    // Only this path sets RESULT_OK, so a caller can read the boolean "result" extra to detect an
    // unlock.
    val result = Intent().apply {
        putExtra("result", true)
    }
    activity.setResult(Activity.RESULT_OK, result)
    activity.finish()
}

/**
 * 购买失败回调
 */
private fun onPurchaseFailed(activity: SinglePurchaseActivity) {
    activity.hideLoading()
    activity.finish()
}

/*
 * Hosts a VIP subscription fragment in R.id.vip_content, picking either the account helper's
 * fragment or SubscribeVipFragment and passing each the fromUnlock flag. It also reports VIP
 * status to the purchase tracker on create and removes the discount shortcut on destroy if the
 * user is VIP.
 */
package com.ralbenex.account.activity

import android.os.Bundle

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment

import com.ralbenex.account.newSubscribe.SubscribeVipFragment
import com.ralbenex.commont.base.activity.BaseViewDataBindingActivity
import com.ralbenex.usercenter.R
import com.ralbenex.usercenter.databinding.ActivityOpenVipBinding

import unnamed.AppModuleInitializer
import unnamed.DiscountShortcutHelper
import unnamed.InAppPurchaseTracker
import unnamed.VipManager
import unnamed.useVipFragmentProvider

class OpenVipActivity : BaseViewDataBindingActivity<ActivityOpenVipBinding>() {
    /**
     * Set from the FROM_UNLOCK intent extra, falling back to false when the extra or intent is
     * missing.
     */
    var fromUnlock = false

    override fun getPageTitle(): String {
        return "订阅页面"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_open_vip
    }

    override fun onInitUI(savedInstanceState: Bundle?) {
        // When the provider path is chosen but accountHelper is null, no fragment is loaded and
        // there is no fallback to SubscribeVipFragment.
        if (useVipFragmentProvider()) {
            val provider = AppModuleInitializer.accountHelper
            if (provider != null) {
                loadRootFragment(R.id.vip_content, provider.createVipFragment(fromUnlock), true, true)
            }
            return
        }
        loadRootFragment(R.id.vip_content, SubscribeVipFragment.newInstance(fromUnlock), true, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fromUnlock = intent?.getBooleanExtra("FROM_UNLOCK", false) ?: false
        InAppPurchaseTracker.setMember(VipManager.getInstance().isVip())
    }

    override fun onDestroy() {
        super.onDestroy()
        // The VIP check happens at destroy time, so the shortcut stays if the user is not VIP
        // then.
        if (VipManager.getInstance().isVip()) {
            DiscountShortcutHelper.removeDiscountShortcut(this)
        }
    }

    companion object {
        /**
         * Registers OpenVipContract on the given fragment; under the Activity Result API this must
         * happen before the fragment is started.
         */
        fun registerVipResult(
            fragment: Fragment,
            callback: ActivityResultCallback<Boolean>,
        ): ActivityResultLauncher<Boolean> {
            return fragment.registerForActivityResult<Boolean, Boolean>(
                OpenVipContract(),
                callback
            )
        }

    }
}

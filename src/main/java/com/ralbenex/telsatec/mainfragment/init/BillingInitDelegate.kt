/*
 * Shows or hides the sign-in and invite entry points on MainFragment and routes their clicks to
 * dialogs. setupView wires the four click listeners, then, on an IO coroutine bound to the
 * fragment's view lifecycle, asks SignInManager which entries apply and switches to the main
 * thread to set their visibility, maybe open a dialog, or show the ad config. onRefresh and the
 * dialog-dismiss callback later hide entries again. attachFragment must run before onRefresh or
 * the click handlers, because they read the lateinit mainFragment through getCurrentBinding and
 * getHostActivity.
 */
package com.ralbenex.telsatec.mainfragment.init

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.signin.InviteFriendsDialog
import com.ralbenex.commont.signin.SignInDialog
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.telsatec.mainfragment.MainFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ActivityStack
import unnamed.AppFeatures
import unnamed.AppModuleInitializer
import unnamed.Logger3
import unnamed.SignInConfig
import unnamed.SignInManager
import unnamed.VipManager

/**
 * \note  计费入口初始化代理
 *        处理签到、邀请码等计费入口的显示和点击
 */
class BillingInitDelegate : BaseInitDelegate() {

    /**
     * \note  是否检查待处理状态
     */
    private var checkPending = false

    /**
     * \note  初始化计费入口视图（Instagram 图标、签到按钮、邀请按钮）
     */
    override fun setupView(fragment: MainFragment) {
        AppModuleInitializer.bindImage(getBinding(fragment).ivInstagram)

        // The image and the text of each entry share one handler, so either view opens the same
        // dialog.
        getBinding(fragment).signInImage.setOnClickListener { v ->
            onSignInClick(v)
        }
        getBinding(fragment).signInText.setOnClickListener { v ->
            onSignInClick(v)
        }
        getBinding(fragment).freeVipImage.setOnClickListener { v ->
            onInviteClick(v)
        }
        getBinding(fragment).freeVipText.setOnClickListener { v ->
            onInviteClick(v)
        }

        // Launching on viewLifecycleOwner cancels this work when the view is destroyed, so the
        // binding is not touched after teardown.
        fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // 计费相关
            var hasDiscount = true
            // Both flags start true, so in the checkPending debug branch, where results are
            // ignored, every entry stays visible.
            var hasVipDiscount = true

            if (checkPending && AppFeatures.isDebugBuildCached()) {
                SignInConfig.videoCheckInMaxTimes = 3
                // Once the video check-in count reaches the maximum of 3 it is reset to 0 and the
                // recorded days are cleared.
                if (SignInConfig.videoCheckInTimes == 3) {
                    SignInConfig.videoCheckInTimes = 0
                    SignInConfig.clearVideoCheckInDays()
                }
                // 测试模式下忽略结果，入口始终显示
                SignInManager.initIfSignInEnabled()
                SignInManager.initIfMember()
            } else {
                hasDiscount = SignInManager.initIfSignInEnabled()
                hasVipDiscount = SignInManager.initIfMember()
            }
            Logger3.log("test_billing_", hasDiscount, hasVipDiscount, SignInConfig.signInSwitch)

            // The sign-in dialog opens only when the sign-in entry applies and this is the first
            // launch.
            if (hasDiscount && SignInConfig.isFirstLaunch()) {
                withContext(Dispatchers.Main) {
                    // If the top activity is not an AppCompatActivity, only this dialog step is
                    // skipped; visibility handling below still runs.
                    val activity = ActivityStack.getTopActivity() as? AppCompatActivity ?: return@withContext
                    if (!SignInConfig.isReady()) {
                        SignInDialog(activity).showWithSync(false)
                    } else {
                        SignInConfig.setDebugMode(true)
                    }
                }
            }

            // With neither entry available, nothing is shown and the ad config is offered instead,
            // if one exists.
            if (!hasDiscount && !hasVipDiscount) {
                withContext(Dispatchers.Main) { UnlockHelper.getInstance().adConfig?.show(getHostActivity()) }
            } else {
                withContext(Dispatchers.Main) {
                    getBinding(fragment).apply {
                        signInImage.visibility = if (hasDiscount) View.VISIBLE else View.GONE
                        signInText.visibility = if (hasDiscount) View.VISIBLE else View.GONE
                        freeVipImage.visibility = if (hasVipDiscount) View.VISIBLE else View.GONE
                        freeVipText.visibility = if (hasVipDiscount) View.VISIBLE else View.GONE

                        if (hasDiscount) {
                            // An AUTO_SIGN_IN intent extra simulates a tap, so it passes through
                            // onSignInClick and its fast-click guard.
                            val autoPop = getHostActivity().intent.getBooleanExtra("AUTO_SIGN_IN", false)
                            if (autoPop) signInImage.performClick()
                        } else {
                            // Reached when only the invite entry applies, so the ad config is
                            // shown alongside it.
                            UnlockHelper.getInstance().adConfig?.show(getHostActivity())
                        }
                    }
                }
            }
        }
    }

    /**
     * \note  刷新时若已是 VIP 则隐藏计费入口
     */
    override fun onRefresh() {
        super.onRefresh()
        val binding = getCurrentBinding() ?: return
        // For VIP users the ad icon is hidden too, unlike the dismiss path, which leaves it alone.
        if (VipManager.getInstance().isVip()) {
            setViewsVisible(arrayOf(
                binding.signInImage, binding.signInText,
                binding.freeVipImage, binding.freeVipText,
                binding.iconAd
            ), false)
        }
    }

    /**
     * \note  邀请码按钮点击，显示邀请好友对话框
     */
    fun onInviteClick(view: View?) {
        if (BaseActivity.isFastClick()) return
        // Both dialogs share onInviteDismissed as their dismiss callback.
        val dialog = InviteFriendsDialog(this@BillingInitDelegate.getHostActivity()) { dialog1 ->
            this.onInviteDismissed(dialog1)
        }
        dialog.show()
    }

    /**
     * \note  邀请或签到对话框关闭后，若无折扣则隐藏计费入口
     */
    fun onInviteDismissed(di: DialogInterface?) {
        val binding = getCurrentBinding() ?: return
        // hasDiscount is read at dismiss time, so a discount used up inside the dialog hides all
        // four entries.
        if (!SignInConfig.hasDiscount) {
            setViewsVisible(
                arrayOf(
                    binding.signInImage, binding.signInText,
                    binding.freeVipImage, binding.freeVipText
                ), false
            )
        }
    }

    /**
     * \note  签到按钮点击，显示签到对话框
     */
    fun onSignInClick(view: View?) {
        if (BaseActivity.isFastClick()) return
        val dialog = SignInDialog(this@BillingInitDelegate.getHostActivity()) { dialog1 ->
            this.onInviteDismissed(dialog1)
        }
        dialog.show()
    }
}

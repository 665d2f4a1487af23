/*
 * Shows a seven-day check-in dialog where the user claims a reward once every day is signed, with
 * a rewarded-ad path for signing extra days. show() goes through showWithSync, which caches the
 * stored day count before the base dialog builds its view, then may auto-sign on an IO coroutine
 * and return to Main to advance the list. The auto-sign result can arrive before or after
 * initView, so the day increment is kept in pendingAction and run either at once when contentReady
 * is true or at the end of initView. The day list reports changes to onSignInChanged, which
 * re-reads the stored count, refreshes the claim button and ad hint, and tries renewSignIn once
 * all days are signed.
 */
package com.ralbenex.commont.signin

import android.content.DialogInterface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.belroro.ads.AdsUtils
import com.ralbenex.commont.R
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.dialog.BaseDialog
import com.ralbenex.commont.databinding.DialogSignInBinding
import com.ralbenex.commont.unlock.UnlockHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AppFeatures
import unnamed.DensityUtils2
import unnamed.LogUtils2
import unnamed.RewardedAdLoader
import unnamed.SignInConfig
import unnamed.SignInManager
import unnamed.StringResolver2
import unnamed.ToastUtils

/**
 * 签到对话框
 *
 * @param activity 上下文
 * @param cancelable 外部是否可以调用取消
 * @param cancelListener 取消监听器
 */
class SignInDialog(private val activity: AppCompatActivity, cancelable: Boolean = false, cancelListener: DialogInterface.OnCancelListener? = null) :
    BaseDialog<DialogSignInBinding>(activity, cancelable, cancelListener), SignInView.SignInChangeListener {

    /**
     * Local copy of the day count: loaded from SignInConfig in showWithSync and onSignInChanged,
     * and raised by one for each auto-sign or rewarded ad.
     */
    private var checkInDays: Int = 0
    /**
     * Holds the auto-sign day increment until the binding exists.
     */
    private var pendingAction: Runnable? = null
    private var adCallback: AdsUtils.CancelableListener? = null
    override fun getLayoutId(): Int = R.layout.dialog_sign_in


    /**
     * Returns early when the claim button's selection already matches the list, so titles and tips
     * are rewritten only when the all-signed state flips.
     */
    private fun updateCheckState() {
        val allSelected = binding.dayList.isAllSignedIn()
        if (binding.claimReward.isSelected == allSelected) {
            return
        }
        binding.claimReward.isSelected = allSelected
        binding.contentTitleTwo.visibility = if (allSelected) View.VISIBLE else View.GONE
        if (allSelected) {
            SignInManager.updateRenewTip(false, binding.signTipThree, binding.pointThree)
            binding.contentTitleOne.setText(R.string.sign_in_complete_one)
        } else {
            binding.signTipThree.visibility = View.GONE
            binding.pointThree.visibility = View.GONE
            binding.contentTitleOne.setText(R.string.sign_in_almost_there)
        }
    }


    /**
     * on 签到单击
     *
     * @param view 视图
     */
    fun onSignInClick(view: View) {
        val fastClick = BaseActivity.isFastClick()
        if (fastClick) {
            return
        }
        val selected = view.isSelected
        // The claim button is selected only when updateCheckState found every day signed, so an
        // unselected button means the week is incomplete and a toast is shown instead.
        if (!selected) {
            ToastUtils.showToast(context, R.string.sign_in_click_tip, Toast.LENGTH_SHORT)
            return
        }
        // The dialog is cancelled only when renewSignIn reports true; otherwise it stays open.
        activity.lifecycleScope.launch {
            val renew = SignInManager.renewSignIn(activity)
            if (renew) {
                cancel()
            }
        }
    }

    /**
     * 显示并异步检查签到等
     *
     * @param sync 是否异步检查
     */
    fun showWithSync(sync: Boolean) {
        // 1. 处理发布模式数据
        SignInConfig.setDebugMode(false)

        // 2. 检查是否需要重置签到天数
        if (AppFeatures.isDebugBuildCached() && SignInConfig.checkInDays == 7) {
            // In a debug build a finished week of 7 is reset to 0, so the cycle starts over.
            SignInConfig.checkInDays = 0
        }

        // 3. 获取签到天数并显示对话框
        checkInDays = SignInConfig.checkInDays
        // checkInDays must be set before super.show(), because initView passes it to the day list.
        super.show()

        if (!sync) {
            return
        }

        // 4. 异步自动签到
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // autoSignIn runs on the IO dispatcher; all view work below switches back to Main.
            val autoSign = SignInManager.autoSignIn()
            if (autoSign) {
                withContext(Dispatchers.Main) {
                    LogUtils2.logWithArgs("test_", checkInDays, 6 - checkInDays)
                    // Ad count is 6 minus the pre-increment day count, capped at 3: checkInDays 2
                    // gives 4, then 3; checkInDays 5 gives 1.
                    UnlockHelper.getInstance().adConfig?.showAd(activity, (6 - checkInDays).coerceAtMost(3))

                    // Skipped if the dialog was dismissed while auto-sign ran.
                    if (isShowing) {
                        pendingAction = Runnable {
                            checkInDays += 1
                            binding.dayList.setCheckInDays(checkInDays)
                        }
                        // If the content is already built, the increment runs now and is cleared;
                        // otherwise initView runs it at its end.
                        if (contentReady) {
                            pendingAction?.run()
                            pendingAction = null
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新解锁提示
     *
     * @param unlocked 是否已全部签到
     */
    private fun updateUnlockHint(unlocked: Boolean) {
        // A fully signed week needs no ad unlock, so the button is hidden.
        if (unlocked) {
            binding.videoSignIn.visibility = View.GONE
            return
        }

        // 获取广告总可观看次数限制
        val adsTotalLimit = SignInConfig.videoCheckInMaxTimes
        // A limit of 0 turns the ad path off entirely.
        if (adsTotalLimit == 0) {
            binding.videoSignIn.visibility = View.GONE
            return
        }

        // 计算广告已使用次数和总可观看次数
        val adsUsedCount = SignInConfig.videoCheckInTimes
        // Total is the smaller of the limit and remaining days plus ads already used: limit 3,
        // checkInDays 5, used 1 gives min(3, 3) = 3, shown as (1/3).
        val adsTotalCount = adsTotalLimit.coerceAtMost(7 - checkInDays + adsUsedCount)

        // 只有当广告次数数据有效且未达到上限时才显示
        if (adsTotalCount > 0 && adsUsedCount < adsTotalCount) {
            // 显示格式：提示文案 (已使用/总数)
            val hintText = String.format(
                "%s %s (%d/%d)",
                context.getString(R.string.sign_in_video_unlock_one),
                context.getString(R.string.sign_in_video_unlock_two),
                adsUsedCount,
                adsTotalCount
            )
            binding.videoSignIn.text = hintText
            binding.videoSignIn.visibility = View.VISIBLE
            AdsUtils.getCurrentAds()?.getPlatformId()
        } else {
            binding.videoSignIn.visibility = View.GONE
        }
    }

    /**
     * 观看广告解锁签到的点击处理
     */
    private fun onVideoUnlockClick(view: View?) {
        // Ignores repeated taps.
        if (BaseActivity.isFastClick()) {
            return
        }
        // 加载激励广告
        RewardedAdLoader.loadRewarded(activity).setResultCallback {
            // Counts only when the ad granted its reward and the dialog is still open.
            if (isShowing && it.isRewarded()) {
                // Never goes past the seventh day.
                if (checkInDays >= 7) return@setResultCallback
                checkInDays += 1
                // Stores the ad-earned day, the new total and the raised ad-use count before
                // refreshing the list.
                SignInConfig.addVideoCheckInDay(checkInDays)
                SignInConfig.checkInDays = checkInDays
                SignInConfig.videoCheckInTimes = SignInConfig.videoCheckInTimes + 1
                binding.dayList.setCheckInDays(checkInDays)
                // Same ad-count formula, now using the already increased day count.
                UnlockHelper.getInstance().adConfig?.showAd(activity, (6 - checkInDays).coerceAtMost(3))
            }
        }
    }

    /**
     * on 签到更改
     *
     * @param signInView 签到视图
     */
    override fun onSignInChanged(signInView: SignInView) {
        // Re-syncs the local count from SignInConfig, replacing any local increment.
        checkInDays = SignInConfig.checkInDays
        updateCheckState()

        // 全部签到后
        if (binding.dayList.isAllSignedIn()) {
            // Tries renewal automatically once every day is signed, with the same cancel-on-true
            // rule as the claim button.
            activity.lifecycleScope.launch {
                val renewSignIn = SignInManager.renewSignIn(activity)
                if (renewSignIn) {
                    cancel()
                }
            }
        }
        // The ad hint is refreshed after every change, so it hides once the week is complete.
        updateUnlockHint(binding.dayList.isAllSignedIn())
    }

    override fun show() {
        // A plain show() always runs the auto-sign check.
        showWithSync(true)
    }


    /**
     * 初始化视图
     */
    override fun initView() {
        // 设置窗口大小
        val window = window
        if (window != null) {
            // Fixes the window width at 338dp converted to pixels.
            val layoutParams: WindowManager.LayoutParams = window.attributes ?: WindowManager.LayoutParams()
            layoutParams.width = DensityUtils2.dpToPx(context, 338f)
            window.attributes = layoutParams
        }

        binding.dayList.isClickable = true

        // 签到按钮点击事件
        binding.claimReward.setOnClickListener { view: View ->
            onSignInClick(view)
        }

        // 观看广告解锁签到按钮点击事件
        binding.videoSignIn.setOnClickListener { view: View ->
            onVideoUnlockClick(view)
        }

        binding.dayList.onSignInChangeListener = this
        // Uses the count cached by showWithSync before super.show().
        binding.dayList.setCheckInDays(checkInDays)

        // 设置标题
        val string = StringResolver2.formatString(R.string.sign_in_dialog_title_two, SignInConfig.freeTrialDays)

        val freeText = context.getString(R.string.sign_in_free)
        // Case-insensitive search for the free word; for title "Try 3 days Free" the span covers
        // the last four characters.
        if (string.contains(freeText, true)) {
            val startIndex = string.indexOf(freeText, 0, true)
            val endIndex = startIndex + freeText.length
            // The free tag shows only when the free word ends the title.
            binding.freeTag.visibility = if (endIndex == string.length) View.VISIBLE else View.GONE

            val ss = SpannableStringBuilder(string)
            // The free word is drawn at 20dp, since the span's dip flag is true.
            ss.setSpan(AbsoluteSizeSpan(20, true), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            binding.titleTwo.setText(ss)
        } else {
            binding.titleTwo.text = string
        }

        binding.signTipThree.visibility = View.GONE
        binding.pointThree.visibility = View.GONE
        binding.signTipTwo.text = StringResolver2.formatString(R.string.sign_in_free_tip, SignInConfig.freeTrialDays)
        binding.contentTitleTwo.text = StringResolver2.formatString(R.string.sign_in_complete_two, SignInConfig.freeTrialDays)

        // Sets the claim button and titles from the list's initial state.
        updateCheckState()
        // 初始化广告解锁按钮
        updateUnlockHint(binding.dayList.isAllSignedIn())

        binding.close.setOnClickListener { v: View ->
            if (BaseActivity.isFastClick()) {
                return@setOnClickListener
            }
            cancel()
        }

        // Applies any auto-sign increment that finished before the view was built.
        pendingAction?.run()
    }

}

/*
 * Shows a fixed-width, rounded white dialog that offers several ways to unlock an item: video,
 * share, invite or sign-in, pay, and checking records. Callers set the id, data and discount
 * through firstShowPrepare or againShowPrepare. show() marks a refresh as pending, and
 * bindUnlockState runs once the content is ready, either right away or later from initView. Which
 * buttons appear depends on the id, the limits in UnlockData and an optional UnlockPolicy. When
 * autoRestore is set, an async billing check can also reveal the sign-in buttons. The companion
 * object holds isMember and the discount values, which all instances share.
 */
package com.ralbenex.commont.unlock.dialog

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.R
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.dialog.BaseDialog
import com.ralbenex.commont.databinding.DialogUnlockDiscountBinding
import com.ralbenex.commont.dialog.LoadDialog
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.commont.unlock.data.UnlockData
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.DensityUtils2
import unnamed.Logger3
import unnamed.SignInConfig
import unnamed.SignInManager
import unnamed.StringResolver2
import unnamed.UnlockPolicy

open class UnlockDiscountDialog(
    val activity: AppCompatActivity,
    loadingState: Boolean = false, cancelListener: DialogInterface.OnCancelListener? = null
) : BaseDialog<DialogUnlockDiscountBinding>(activity, loadingState, cancelListener) {
    /**
     * -1 until a prepare method sets it; the value 10 takes its own branch in bindUnlockState,
     * which shows only unlockCard.
     */
    var unlockId = -1
    private var unlockData: UnlockData? = null
    /**
     * Gates bindInviteState: when false, the billing check never starts and the sign-in buttons
     * stay hidden.
     */
    private var autoRestore = false

    private var isCancelled = false
    /**
     * Set by prepareShow and cleared only after bindUnlockState has run, so binding waits until
     * contentReady is true.
     */
    private var pendingRefresh = false

    /**
     * 延迟初始化
     */
    val loadDialog: LoadDialog by lazy { LoadDialog(activity).apply { setCancelable(false) } }
    /**
     * Built on first access from the helper's unlockData at that moment. onDismissed sets the
     * shared isMember flag, and if this dialog is still showing it swaps secondUnlockButton for
     * discountCard.
     */
    private val unlockCallback: UnlockHelper.UnlockDialogController by lazy {
        val unlockData = UnlockHelper.getInstance().unlockData
        object : UnlockHelper.UnlockDialogController(unlockData) {

            override fun onShow() {
            }

            override fun onDismissed() {
                UnlockDiscountDialog.isMember = true
                if (this@UnlockDiscountDialog.isShowing)
                    this@UnlockDiscountDialog.updateButtonVisibility()
            }
        }
    }
    /**
     * The three views that SignInManager's setVisible extension hides or shows together.
     */
    private val buttonViews: Array<out View> by lazy {
        binding.run {
            arrayOf(discountCard, secondUnlockButton, buttonContainer)
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_unlock_discount

    override fun initView() {
        window?.let { window ->
            window.attributes = (window.attributes ?: WindowManager.LayoutParams()).apply {
                // Pins the dialog width to 300dp converted to pixels; the other window attributes
                // are kept.
                width = DensityUtils2.dpToPx(context, 300f)
            }
        }
        binding.run {
            closeImage.setOnClickListener(this@UnlockDiscountDialog::onCloseClick)
            unlockCard.setOnClickListener(this@UnlockDiscountDialog::onDismissClick)
            originalPriceCard.setOnClickListener(this@UnlockDiscountDialog::onCheckClick)
            tipCard.setOnClickListener(this@UnlockDiscountDialog::onPayClick)
            thirdUnlockButton.setOnClickListener(this@UnlockDiscountDialog::onVideoClick)
            unlockButton.setOnClickListener(this@UnlockDiscountDialog::onShareClick)
            secondUnlockButton.setOnClickListener(this@UnlockDiscountDialog::onInviteClick)
            discountCard.setOnClickListener(this@UnlockDiscountDialog::onPurchaseClick)
            titleText.setOnClickListener(this@UnlockDiscountDialog::onProductClick)
            context.run {
                val oldText = getString(R.string.purchased_member)
                val newText = getString(R.string.tap_to_restore)
                // The colour span starts after the purchased_member text, so only the
                // tap_to_restore part is coloured. For example, lengths 5 and 4 give a span from 5
                // to 9. EXCLUSIVE_INCLUSIVE means text appended at the end also takes the colour.
                val spannableString = SpannableStringBuilder(oldText + newText).apply {
                    val fontColor = ContextCompat.getColor(this@run, R.color.select_color)
                    setSpan(
                        ForegroundColorSpan(fontColor),
                        oldText.length,
                        oldText.length + newText.length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    )
                }
                titleText.text = spannableString
            }

            // Covers the case where show() ran before the content was ready, so prepareShow could
            // not bind then.
            refreshIfPending()
        }
    }

    private fun refreshIfPending() {
        if (!pendingRefresh) return
        // If this returns early, pendingRefresh stays true and a later call can still bind.
        if (!contentReady) return
        bindUnlockState(binding, unlockId, unlockData)
        pendingRefresh = false
    }

    /**
     * A white fill with all four corners rounded by 12dp.
     */
    override fun getBackgroundDrawable(): Drawable = MaterialShapeDrawable().apply {
        val cornerSize = DensityUtils2.dpToPx(context, 12f).toFloat()
        val shapeAppearanceModel = ShapeAppearanceModel.builder()
            .setTopLeftCorner(CornerFamily.ROUNDED, cornerSize)
            .setTopRightCorner(CornerFamily.ROUNDED, cornerSize)
            .setBottomRightCorner(CornerFamily.ROUNDED, cornerSize)
            .setBottomLeftCorner(CornerFamily.ROUNDED, cornerSize).build()
        setShapeAppearanceModel(shapeAppearanceModel)
        setFillColor(ColorStateList.valueOf(Color.WHITE))
    }

    private fun onCloseClick(view: View) {
        if (BaseActivity.isFastClick()) return
        // Only the debounce check stands between the click and cancel; a second quick tap is
        // ignored.
        cancelDialog()
    }

    /**
     * Writes the shared discountLabel and discountLevel only when label is non-null, so a null
     * label keeps the values from an earlier dialog. Hides tipCard, registers the optional dismiss
     * listener, then shows the dialog.
     */
    fun firstShowPrepare(
        unlockId: Int, unlockData: UnlockData?, distance: Int = -1, label: String? = null,
        listener: DialogInterface.OnDismissListener? = null, autoRestore: Boolean = false,
    ) {
        this.unlockId = unlockId
        this.unlockData = unlockData
        this.autoRestore = autoRestore
        if (label != null) {
            discountLabel = label
            discountLevel = distance
        }

        // 获取礼包 折扣信息
        binding.tipCard.visibility = View.GONE
        listener?.let {
            setOnDismissListener(it)
        }
        show()
    }

    /**
     * Does not call show(). Unlike firstShowPrepare, it always overwrites discountLevel, even when
     * label is null.
     */
    fun againShowPrepare(
        unlockId: Int, unlockData: UnlockData, distance: Int = -1, label: String? = null,
        autoRestore: Boolean = false
    ) {
        this.unlockId = unlockId
        this.unlockData = unlockData
        this.autoRestore = autoRestore
        if (label != null) {
            discountLabel = label
        }
        discountLevel = distance

        // 获取礼包 折扣信息
        binding.run {
            // 优惠标签
            tipCard.visibility = if (distance == -1 || label == null) View.GONE else View.VISIBLE
            // 原价按钮
            originalPriceCard.visibility = if (tipCard.visibility == View.GONE) View.VISIBLE else View.GONE
            if (label != null) {
                tipCard.text = context.getString(R.string.v_dialog_upgrade_unlock_once, label)
            }
        }
    }

    private fun onPurchaseClick(view: View) {
        if (BaseActivity.isFastClick()) return
        checkPurchase()
    }

    /**
     * Dismisses first, then suspends on the helper's own unlock dialog. If that dialog was not
     * cancelled, this one re-shows with the helper's current unlockData. Exceptions are only
     * logged.
     */
    open fun onCheckClick(view: View) {
        Logger3.e("----------------")
        if (BaseActivity.isFastClick()) return
        // 检查记录
        dismiss()
        activity.lifecycleScope.launch {
            try {
                val helper = UnlockHelper.getInstance()
                val cancel = helper.awaitUnlockDialog(activity)
                if (!cancel) {
                    showWithData(UnlockHelper.getInstance().unlockData)
                }
            } catch (e: Exception) {
                Logger3.e("test_", e)
            }
        }
    }


    /**
     * Sets the unlock source before handing off; the helper gets loadDialog to show progress.
     */
    open fun onVideoClick(view: View) {
        if (BaseActivity.isFastClick()) return
        dismiss()
        // 解锁检查
        UnlockHelper.setSourceStatic("视频解锁")
        UnlockHelper.getInstance().videoUnlock(activity, unlockId, loadDialog)
    }

    open fun onShareClick(view: View) {
        if (BaseActivity.isFastClick()) return
        // 调用分享
        dismiss()
        UnlockHelper.setSourceStatic("分享解锁")
        UnlockHelper.getInstance().shareUnlock(activity, unlockId)
    }


    /**
     * Unlike the other unlock actions, it does not dismiss. It passes unlockCallback so that a
     * later onDismissed can update this dialog in place.
     */
    private fun onInviteClick(view: View) {
        if (BaseActivity.isFastClick()) return
        UnlockHelper.getInstance().inviteUnlock(activity, unlockId, loadDialog, unlockCallback)
    }


    /**
     * Passes discountLevel, the shared companion value last written by a prepare method.
     */
    open fun onPayClick(view: View) {
        if (BaseActivity.isFastClick()) return
        // 支付
        dismiss()
        activity.lifecycleScope.launch {
            try {
                UnlockHelper.setSourceStatic("付费解锁")
                val helper = UnlockHelper.getInstance()
                helper.requestUnlockForActivity(activity, unlockId, discountLevel)
            } catch (e: Exception) {
                Logger3.e("test_", e)
            }
        }
    }


    private fun onDismissClick(view: View) {
        if (BaseActivity.isFastClick()) return
        closeDialog()
    }


    /**
     * Has no debounce check, and does nothing when the helper has no adConfig.
     */
    private fun onProductClick(view: View) {
        UnlockHelper.getInstance().adConfig?.let { adConfig ->
            activity.lifecycleScope.launch {
                adConfig.loadProducts(activity)
            }
        }
    }

    /**
     * Resets isCancelled and marks a refresh as pending; it binds immediately only when content is
     * already ready.
     */
    private fun prepareShow() {
        pendingRefresh = true
        isCancelled = false
        if (contentReady) {
            refreshIfPending()
        }
    }

    /**
     * prepareShow must run before super.show() so that refreshIfPending in initView sees the
     * pending flag.
     */
    override fun show() {
        prepareShow()
        super.show()
    }

    open fun cancelDialog() {
        cancel()
    }


    open fun closeDialog() {
        cancel()
    }


    /**
     * The id 10 branch shows only unlockCard. Otherwise titleText appears only when adConfig
     * exists, and null data hides both unlock buttons. After that, unlockButton depends on
     * hasCredits and thirdUnlockButton on canUnlock.
     */
    private fun bindUnlockState(
        binding: DialogUnlockDiscountBinding, unLockId: Int, unlockData: UnlockData?
    ) = binding.run {
        if (unLockId == 10) {
            unlockCard.visibility = View.VISIBLE
            thirdUnlockButton.visibility = View.GONE
            unlockButton.visibility = View.GONE
            // buttonViews stays hidden here; only bindInviteState's async path can reveal it.
            with(SignInManager) { buttonViews.setVisible(false) }
            titleText.visibility = View.GONE
            return@run
        }
        titleText.visibility = if (UnlockHelper.getInstance().adConfig == null) View.GONE else View.VISIBLE
        unlockCard.visibility = View.GONE
        with(SignInManager) { buttonViews.setVisible(false) }
        if (unlockData == null) {
            thirdUnlockButton.visibility = View.GONE
            unlockButton.visibility = View.GONE
            return@run
        }

        val canUnlock = canUnlock(unLockId, unlockData)
        val hasCredits = hasCredits(unLockId, unlockData)
        Logger3.e("test_", canUnlock, hasCredits)
        if (canUnlock || hasCredits) {
            unlockButton.visibility = if (hasCredits) View.VISIBLE else View.GONE
            thirdUnlockButton.visibility = if (canUnlock) View.VISIBLE else View.GONE
            if (hasCredits) {
                unlockButton.hint =
                    context.getString(R.string.unlock_count, unlockData.getUnlockLimit(unlockId))
                val clickShare = unlockData.canShareUnlock(unlockId)
                if (clickShare) {
                    // The share button gets a stroke only when the video button is also shown but
                    // video unlock is unavailable.
                    unlockButton.setStrokeEnabled(canUnlock && !unlockData.canVideoUnlock(unLockId))
                    unlockButton.isEnabled = true
                } else {
                    unlockButton.setStrokeEnabled(false)
                    unlockButton.isEnabled = false
                }
            }

            if (canUnlock) {
                thirdUnlockButton.hint =
                    context.getString(R.string.unlock_count, unlockData.getVideoLimit(unlockId))
                if (unlockData.canVideoUnlock(unlockId)) {
                    // The mirror of the share rule: the video button gets a stroke only when the
                    // share button is shown but share unlock is unavailable.
                    thirdUnlockButton.setStrokeEnabled(hasCredits && !unlockData.canShareUnlock(unLockId))
                    thirdUnlockButton.isEnabled = true
                } else {
                    thirdUnlockButton.setStrokeEnabled(false)
                    thirdUnlockButton.isEnabled = false
                }
            }
            // 绑定邀请解锁状态
            bindInviteState(binding)
        } else {
            thirdUnlockButton.visibility = View.GONE
            unlockButton.visibility = View.GONE
        }
    }

    /**
     * When policy is set, it decides; otherwise the helper's isVip2() decides. Either way the
     * video limit must be above zero. For example, with policy null, isVip2 true and a video limit
     * of 0, the result is false.
     */
    private fun canUnlock(unLockId: Int, unlockData: UnlockData): Boolean {
        Logger3.e("test_", unLockId, policy)
        val ignore = policy?.canUnlock(unLockId, unlockData) ?: UnlockHelper.getInstance().isVip2()
        return ignore && (unlockData.getVideoLimit(unlockId)) > 0
    }

    /**
     * When policy is set, it decides; otherwise the result is true when the unlock limit is above
     * zero.
     */
    private fun hasCredits(unLockId: Int, unlockData: UnlockData): Boolean {
        return policy?.hasCredits(unLockId, unlockData) ?: (unlockData.getUnlockLimit(unLockId) > 0)
    }

    /**
     * Hides the group first so a rebind never leaves stale buttons visible. The launch runs on
     * Main because it touches views after the billing check suspends.
     */
    private fun bindInviteState(binding: DialogUnlockDiscountBinding) = binding.run {
        with(SignInManager) { buttonViews.setVisible(false) }
        if (!autoRestore) {
            return@run
        }

        activity.lifecycleScope.launch(Dispatchers.Main) {
            val billingAvailable = SignInManager.checkBillingAvailable()
            if (!billingAvailable) {
                return@launch
            }
            // The dialog may have closed while the billing check was suspended, so nothing is
            // shown in that case.
            if (!this@UnlockDiscountDialog.isShowing) return@launch
            this@UnlockDiscountDialog.binding.secondUnlockButton.run {
                setStrokeEnabled(false)
                text = StringResolver2.resolve(
                    this@UnlockDiscountDialog.context, R.string.invite_friends_state_title,
                    SignInConfig.getAdProductFreeTrialDays()
                )

                with(SignInManager) { this@UnlockDiscountDialog.buttonViews.setVisible(true) }
                SignInManager.updateRenewTip(true, subtitleText, shapeBackground)
                // Narrows the group shown just above to either secondUnlockButton or discountCard.
                updateButtonVisibility()
            }
        }
    }

    /**
     * For example, isMember true shows discountCard and hides secondUnlockButton; false does the
     * opposite.
     */
    private fun updateButtonVisibility() {
        binding.run {
            with(isMember) {
                // 1. 如果是订阅会员，则隐藏邀请解锁按钮，显示折扣按钮
                secondUnlockButton.isVisible = !this
                discountCard.isVisible = this
            }
        }
    }


    /**
     * Cancels the dialog only when renewSignIn reports success; failures and exceptions leave it
     * open, and exceptions are logged.
     */
    private fun checkPurchase() {
        activity.lifecycleScope.launch {
            try {
                val success = SignInManager.renewSignIn(activity, true)
                if (success) {
                    cancelDialog()
                }
            } catch (e: Exception) {
                Logger3.e("test_", e)
            }
        }
    }


    /**
     * Replacing unlockData before show() makes prepareShow rebind with the new data.
     */
    private fun showWithData(unlockData: UnlockData?) {
        this@UnlockDiscountDialog.unlockData = unlockData
        show()
    }

    /**
     * When null, canUnlock and hasCredits fall back to the helper's isVip2() and the limits in
     * UnlockData.
     */
    var policy: UnlockPolicy? = null


    /**
     * This state is shared by every instance and outlives each dialog.
     */
    companion object {
        /**
         * Set to true by unlockCallback.onDismissed; nothing in this class sets it back to false.
         */
        var isMember = false
        private var discountLevel = -1
        private var discountLabel: String = ""
    }
}

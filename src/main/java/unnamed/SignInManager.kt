/*
 * Keeps a daily check-in counter and a one-time discount flag in SignInConfig, and gates billing
 * setup on them. autoSignIn counts at most one check-in per calendar day, up to seven. renewSignIn
 * spends the discount only after the ad handler reports success. The init methods each run
 * initBilling's guard chain before asking the handler to set up its product, and updateRenewTip
 * shows or hides a price tip together with its companion views.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ralbenex.commont.R
import com.ralbenex.commont.unlock.UnlockHelper
import java.util.Calendar
import java.util.Date

object SignInManager {
    /**
     * 自动签到，每天最多一次，累计最多7次
     */
    fun autoSignIn(): Boolean {
        val checkInDays = SignInConfig.checkInDays
        // The cap is checked first, so even dev mode cannot push the count past 7.
        if (checkInDays >= 7) {
            Logger.e("test_sign_in", "自动签到已经达到最大次数")
            return false
        }
        Logger.e("test_sign_in", "上次签到时间：${Date(SignInConfig.lastCheckInTime)}")
        val nowCalendar = Calendar.getInstance()
        Logger.e("test_sign_in", "当前时间：${Date(nowCalendar.timeInMillis)}")

        // The calendar is reused after the current time is logged: it is moved to the last
        // check-in, truncated to local midnight and advanced one day, so a check-in at 23:50
        // allows the next one at 00:00, ten minutes later. Calendar.add carries across month and
        // year ends.
        nowCalendar.timeInMillis = SignInConfig.lastCheckInTime
        nowCalendar.set(Calendar.HOUR_OF_DAY, 0)
        nowCalendar.set(Calendar.MINUTE, 0)
        nowCalendar.set(Calendar.SECOND, 0)
        nowCalendar.set(Calendar.MILLISECOND, 0)
        nowCalendar.add(Calendar.DAY_OF_MONTH, 1)
        // 第2天的0 时0分0秒0毫秒

        val time = nowCalendar.timeInMillis
        Logger.e("test_sign_in", "下次可以签到时间：${Date(time)}")

        val currentTimeMillis = System.currentTimeMillis()

        // Reaching exactly midnight counts as a new day.
        if (currentTimeMillis >= time) {
            SignInConfig.lastCheckInTime = currentTimeMillis
            SignInConfig.checkInDays = SignInConfig.checkInDays + 1
            Logger.e("test_sign_in", "自动签到成功：${SignInConfig.checkInDays}")
            return true
        } else if (AppFeatures.isDevMode()) {
            SignInConfig.lastCheckInTime = currentTimeMillis
            SignInConfig.checkInDays = SignInConfig.checkInDays + 1
            Logger.e("test_sign_in", "测试模式，强行自动签到：${SignInConfig.checkInDays}")
            return true
        } else {
            Logger.e("test_sign_in", "自动签到失败：${SignInConfig.checkInDays}")
            return false
        }
    }


    suspend fun renewSignIn(activity: AppCompatActivity, isNoAd: Boolean = false): Boolean {
        if (SignInConfig.hasDiscount) {
            val unlockHandler = UnlockHelper.getInstance().adConfig
            if (unlockHandler != null) {
                val result = unlockHandler.checkInWithAd(activity, isNoAd)
                // A failed or null result, or a missing handler, leaves hasDiscount true, so the
                // renewal can be tried again.
                if (result.getOrNull() == true) {
                    SignInConfig.hasDiscount = false
                    return true
                }
            }
        }
        return false
    }

    suspend fun checkBillingAvailable(): Boolean {
        if (!SignInConfig.singlePaymentDiscountSwitch) {
            Logger.e("test_sign_in", "单次付费开关已经关闭")
            return false
        }

        if (!SignInConfig.hasDiscount) {
            Logger.e("test_sign_in", "折扣已经被使用了")
            return false
        }
        return initBilling()
    }

    /**
     * 初始化产品
     * @return 支付是否正常
     */
    suspend fun initBilling(): Boolean {
        // The guards run in order: VIP, channel, switches, discount. Any one of them returning
        // false skips product setup, and the handler is never called.
        if (VipManager.getInstance().isVip()) {
            Logger.i("test_billing_", "是VIP 跳过初始化")
            return false
        }

        if (!AppFeatures.isGoogleCached()) {
            Logger.i("test_billing_", "不是谷歌渠道 跳过初始化")
            return false
        }


        // Billing is only needed when at least one of the three features is enabled.
        if (!SignInConfig.signInSwitch && !SignInConfig.fissionSwitch && !SignInConfig.singlePaymentDiscountSwitch) {
            Logger.i("test_billing_", "开关全部关闭 跳过初始化")
            return false
        }

        if (!SignInConfig.hasDiscount) {
            Logger.i("test_billing_", "已经获取了奖励  跳过初始化")
            return false
        }

        Logger.i("test_billing_", UnlockHelper.getInstance().adConfig)

        val unlockHandler = UnlockHelper.getInstance().adConfig
        if (unlockHandler != null) {
            return unlockHandler.initBillingProduct()
        }
        return false
    }

    suspend fun initIfMember(): Boolean {
        if (SignInConfig.fissionSwitch) {
            return initBilling()
        }
        return false
    }

    suspend fun initIfSignInEnabled(): Boolean {
        if (SignInConfig.signInSwitch) {
            return initBilling()
        }
        return false
    }

    fun allVisible(views: Array<View>): Boolean {
        // An empty array returns true.
        for (view in views) {
            val visible = view.visibility == View.VISIBLE
            if (!visible) {
                return false
            }
        }
        return true
    }

    /**
     * 更新续订提示
     *
     */
    fun updateRenewTip(isNoAd: Boolean, tv: TextView, vararg view: View) {
        if (SignInConfig.isShowOriginalPriceTip) {
            // Without ads the tip uses the ad product's original prices; otherwise it uses the
            // configured price.
            val adPrice = if (isNoAd) {
                SignInConfig.getAdProductOriginalPrices()
            } else {
                SignInConfig.price
            }
            val discountText = adPrice?.let {
                // A missing price or a failed string format both leave discountText null, which
                // hides the tip.
                runCatching {
                    tv.context.getString(R.string.sign_in_renew_tip, it)
                }.getOrNull()
            }
            if (discountText.isNullOrEmpty()) {
                tv.visibility = View.GONE
                view.setVisible(false)
            } else {
                // 显示折扣文字
                tv.visibility = View.VISIBLE
                view.setVisible(true)
                tv.text = discountText
            }
        } else {
            tv.visibility = View.GONE
            view.setVisible(false)
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden views give up their layout space.
     */
    fun Array<out View>.setVisible(isVisible: Boolean) {
        forEach { view ->
            view.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }
}

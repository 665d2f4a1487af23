/*
 * Forwards every MembershipChecker call to one process-wide delegate stored in the companion
 * object. When no delegate has been set, each call falls back either to the interface's default
 * implementation through super or to a fixed value such as false, null, an empty string or an
 * empty set. The delegate is read on every call, so initialize can run before or after
 * getInstance. Purchase and consume results are also reported to EventLogger and
 * InAppPurchaseTracker.
 */
package unnamed

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.ralbenex.commont.unlockVip.Commodity
import kotlin.time.Duration

class VipManager private constructor() : MembershipChecker {

    override fun bindActivity(activity: Activity) {
        delegate?.bindActivity(activity)
    }

    /**
     * 查询商品信息
     *
     * @param timeout 最长等待时间
     */
    override suspend fun loadCommodity(timeout: Duration): Commodity? {
        // The elvis falls back to super both when no delegate exists and when the delegate itself
        // returns null.
        return delegate?.loadCommodity(timeout) ?: super.loadCommodity(timeout)
    }

    /**
     * 判断会员状态是否有效。
     */
    override fun isAvailable(): Boolean {
        // Without a delegate this reports false rather than asking the default implementation.
        return delegate?.isAvailable() ?: false
    }

    /**
     * 判断会员状态是否已过期。
     */
    override fun isExpired(): Boolean {
        return delegate?.isExpired() ?: super.isExpired()
    }

    override val label: String? get() = delegate?.label

    /**
     * 判断用户是否处于登录状态。
     */
    override fun isLoggedIn(): Boolean {
        return delegate?.isLoggedIn() ?: super.isLoggedIn()
    }

    override val token: String
        get() = delegate?.token ?: ""

    override val code: Int
        get() = delegate?.code ?: super.code

    /**
     * 判断用户是否为 VIP。
     */
    override fun isVip(): Boolean {
        return delegate?.isVip() ?: false
    }

    /**
     * 观察VIP状态
     *
     * @param owner LifecycleOwner
     * @param observer Observer<Boolean>
     */
    override fun observeVipState(owner: LifecycleOwner, observer: Observer<Boolean>): MembershipChecker {
        // With no delegate the observer is silently never registered.
        delegate?.observeVipState(owner, observer)
        // Returns the manager, not the delegate, so chained calls keep going through this
        // forwarding layer.
        return this
    }

    /**
     * 获取次数限制
     */
    override fun getLimit(sku: String, timeout: Duration): Int? {
        return delegate?.getLimit(sku, timeout) ?: super.getLimit(sku, timeout)
    }

    /**
     * 登出
     */
    override fun signOut(): Boolean {
        return delegate?.signOut() ?: false
    }

    override suspend fun queryCommodities(timeout: Duration, types: IntArray): List<Commodity>? {
        // Each target gets its own copy, so it cannot modify the caller's array.
        return delegate?.queryCommodities(timeout, types.copyOf()) ?: super.queryCommodities(timeout, types.copyOf())
    }

    override suspend fun loadCommodities(timeout: Duration): List<Commodity>? {
        return delegate?.loadCommodities(timeout) ?: super.loadCommodities(timeout)
    }

    /**
     * 购买
     */
    override suspend fun purchaseCommodity(activity: Activity, commodity: Commodity, isSubscription: Boolean): Boolean {
        val purchased = delegate?.purchaseCommodity(activity, commodity, isSubscription) ?: false
        // The mode is set and the result reported even when no delegate exists, in which case
        // false is reported.
        EventLogger.setMode(2)
        EventLogger.notifyResult(purchased)
        return purchased
    }

    /**
     * 检查购买
     */
    override suspend fun restorePurchases(activity: ComponentActivity): Boolean {
        return delegate?.restorePurchases(activity) ?: super.restorePurchases(activity)
    }

    override val skuIds: Set<String>
        get() = delegate?.skuIds ?: setOf()

    /**
     * 消耗
     */
    override suspend fun consumeCommodity(activity: Activity, commodity: Commodity): Boolean {
        val consumed = delegate?.consumeCommodity(activity, commodity) ?: false
        // Only commodities whose skuType is 2 are reported to the tracker. Other types just return
        // the result.
        if (commodity.skuType == 2) {
            if (consumed) {
                InAppPurchaseTracker.reportSuccess(commodity.id)
            } else {
                InAppPurchaseTracker.reportFailure(commodity.id)
            }
        }
        return consumed
    }

    companion object {

        private var instance: VipManager? = null

        private var delegate: MembershipChecker? = null

        @JvmStatic
        fun getInstance(): VipManager {
            // Double-checked locking: the unsynchronized read skips the lock once the instance
            // exists, and the second check stops two threads from both constructing one.
            return instance ?: synchronized(this) {
                instance ?: VipManager().also { instance = it }
            }
        }

        @JvmStatic
        fun initialize(membershipChecker: MembershipChecker) {
            // This replaces any earlier delegate, and the existing instance uses the new one on
            // its next call.
            delegate = membershipChecker
        }

        @JvmStatic
        fun getDelegateStatic(): MembershipChecker? {
            return delegate
        }
    }
}

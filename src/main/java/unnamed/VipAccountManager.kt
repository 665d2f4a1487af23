/*
 * Keeps membership state, login, commodity loading and payment behind the MembershipChecker
 * interface, reading account fields from PrivacyStore and products from SubscriptionHolder. VIP
 * state is one lazily created LiveData that recomputes whenever SessionTracker's version emits.
 * Commodities are products of type 1001, loaded optionally under a timeout. A purchase uses
 * billing when it is ready and otherwise suspends on WxPayApi with a PayBean priced from
 * AppModuleInitializer's size map. bindActivity preloads prices, then either refreshes member data
 * or runs auto-login. ensureBindPhone chains login, a bind-status check and the bind-phone screen.
 */
package unnamed

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.map
import com.ralbenex.account.activity.BindPhoneContract
import com.ralbenex.account.contract.LoginResultContract
import com.ralbenex.accountaervice.moudle.ProductDataV2
import com.ralbenex.commont.bean.PayBean
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.commont.unlockVip.Commodity
import com.ralbenex.commont.unlockVip.CommodityDescribe
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * 处理 Vip、登录逻辑
 */
class VipAccountManager : MembershipChecker {

    /**
     * Cached VIP LiveData, created on first use by getVipLiveData and then shared by every
     * observer.
     */
    private var vipLiveData: LiveData<Boolean>? = null

    /**
     * Checks once without the lock and again inside synchronized, so racing threads still create
     * only one LiveData.
     */
    fun getVipLiveData(): LiveData<Boolean> {
        var result = vipLiveData
        if (result == null) {
            synchronized( this) {
                result = vipLiveData
                if (result == null) {
                    result = createVipLiveData()
                    vipLiveData = result
                }
            }
        }
        // Not null here because one of the two branches above has assigned it.
        return result!!
    }
    /**
     * Each call builds a new mapped LiveData; use getVipLiveData to get the shared instance.
     */
    fun createVipLiveData(): LiveData<Boolean>{
        val liveData = SessionTracker.getInstance().getVersion()
       // Each emitted version re-runs isVipValue.
       return liveData.map {
           isVipValue(it)
       }
    }

    companion object {

        suspend fun loadCommodities(manager: VipAccountManager): List<Commodity> {
           return manager.fetchCommodityList()
        }
        /**
         * The version only triggers re-evaluation; the result is true only when memPer is exactly
         * true, so null gives false.
         */
        fun isVipValue(version:Long):Boolean  {
           return (PrivacyStore.memPer == true)
            
        }
        fun refreshAfterLogin(manager: VipAccountManager): Unit {
            manager.refreshAccountInfo()
        }
    }

    override val label: String? get() = null

    /**
     * A zero or negative timeout means no limit. A positive one wraps the fetch in withTimeout,
     * which throws once the time is exceeded.
     */
    override suspend fun loadCommodities(timeout: Duration): List<Commodity> {
        Logger3.log("test_", "getAiEraseCommodity", timeout, timeout <= Duration.ZERO)
        if (timeout <= Duration.ZERO) {
            return fetchCommodityList()
        }
        return withTimeout(timeout) {
            loadCommodities(this@VipAccountManager)
        }
    }

    private suspend fun fetchCommodityList(): List<Commodity> {
        val provider = SubscriptionHolder.instance
        // getOrThrow turns a failed request into an exception that reaches the caller.
        val products: List<ProductDataV2> =
            ResultKt2.getOrThrow(provider.requestProducts(provider.getRewardCount()))
        return products.mapNotNull { product ->
            val productId = product.productId
            // only products of type 1001 become commodities
            if (!productId.isNullOrBlank() && product.productType == 1001) {
                // The price becomes a display string: a price of 6 yields "￥6". A null subject
                // becomes empty.
                Commodity(
                    productId,
                    0,
                    "￥${product.price}",
                    product.subject ?: "",
                    1,
                    CommodityDescribe.empty
                )
            } else {
                null
            }
        }
    }

    fun refreshAccountInfo() {
        // Runs fire-and-forget in GlobalScope, not bound to any lifecycle, and discards the
        // result.
        GlobalScope.launch {
            LoginRepository.getMemberData()
        }
    }

    override fun observeVipState(
        owner: LifecycleOwner,
        observer: Observer<Boolean>
    ): VipAccountManager {
        // Returns this so calls can be chained.
        getVipLiveData().observe(owner,observer)
        return this
    }
    override fun isLoggedIn(): Boolean = !PrivacyStore.token.isNullOrBlank()
    override fun bindActivity(activity: Activity) {
        // The token is read before the preload starts. The preload runs whether or not the user is
        // logged in.
        val token = PrivacyStore.token
        GlobalScope.launch {
            val result = SubscriptionHolder.instance.loadProductPrices()
            // Logs with the logger's stack settings and restores them afterwards
            val depth = Logger3.stackConfig().depth()
            val offset = Logger3.stackConfig().offset()
            if (Logger3.stackConfig().isEnabled()) {
                val savedDepth: Int
                val savedOffset: Int
                synchronized(Logger3.stackConfig()) {
                    savedDepth = Logger3.stackConfig().depth()
                    savedOffset = Logger3.stackConfig().offset()
                }
                Logger3.stackConfig().setDepth(depth)
                Logger3.stackConfig().setOffset(offset)
                try {
                    Logger3.log("preLoadSinglePurchasePrice result: $result")
                } finally {
                    synchronized(Logger3.stackConfig()) {
                        // Restores the saved settings only if nothing changed them during logging,
                        // so another caller's settings are not overwritten.
                        if (Logger3.stackConfig().depth() == depth && Logger3.stackConfig().offset() == offset) {
                            Logger3.stackConfig().setDepth(savedDepth)
                            Logger3.stackConfig().setOffset(savedOffset)
                        }
                    }
                }
            }
        }
        // The steps below apply only to logged-in users.
        if (token.isNullOrBlank()) return

        // With the login flow disabled, only member data is refreshed.
        if (!AppFeatures.isLoginFlowEnabled()) {
            refreshAccountInfo()
            return
        }

        autoLoginIfNeeded(activity)
    }

    override suspend fun purchaseCommodity(

        activity: Activity,
        commodity: Commodity,
        needBindPhone: Boolean
    ): Boolean {
        val manager = SubscriptionHolder.instance
        // Billing takes precedence; the WxPayApi path is used only when billing is not ready.
        if (manager.isBillingReady()) {
            return manager.purchaseCommodityAsync(activity, commodity)
        }
        // May be null when the price is not positive or the id is unknown.
        val payBean = buildPayBean(commodity)
        // Suspends until a callback fires: onSuccess resumes with true and onError with false.
        return suspendCoroutine {
            WxPayApi.pay(activity, 1 ,object : WxPayApi.PayCallback {
                override fun onError(errorCode: Int, msg: String) {
                    Logger3.log("onError: $msg")
                    it.resume(false)
                }

                override fun onSuccess() {
                    it.resume(true)
                }

            }, payBean)
        }
    }


    override fun isAvailable(): Boolean {
        if (!isLoggedIn()) {
            return false
        }
        // Counts as bound if the bind flag is set or a phone number is stored.
        return PrivacyStore.getIsBindPhone() || !PrivacyStore.phone.isNullOrEmpty()
    }


    /**
     * Returns the stored userId, or an empty string when it is blank.
     */
    override val token: String get() {
        val accountId = PrivacyStore.userId
        if (accountId.isNullOrBlank()) {
           return ""
        }
        return accountId
    }

    /**
     * Unlike isVipValue, also requires a non-blank token.
     */
    override fun isVip(): Boolean = isLoggedIn() && (PrivacyStore.memPer == true)

    suspend fun ensureBindPhone( activity: ComponentActivity): Boolean  {
        if (isAvailable()) {
            return true
        }
        val result = runCatching {
            // awaitLogin runs only when the user is not already logged in.
            val logged = isLoggedIn() || LoginResultContract.awaitLogin(activity)
            if (!logged) {
                throw IllegalArgumentException("登录失败")
            }
            val phoneBound = when {
                // When the bind key exists locally the server is skipped and the local check below
                // decides. Otherwise a failed getBindData throws, and runCatching catches it.
                PrivacyStore.containsIsBindPhoneKey() -> false
                else -> ResultKt2.getOrThrow(LoginRepository.getBindData()).isBindMobile()
            }
            // runCatching is inline, so this returns true from ensureBindPhone itself.
            if (phoneBound) return true

            val alreadyBound = PrivacyStore.getIsBindPhone() || !PrivacyStore.phone.isNullOrEmpty()
            if ( !alreadyBound) {
                val contract = BindPhoneContract()
                val launched = UnlockHelper.getInstance()
                    .launchForResult(activity, BindPhoneRequest(), contract)
                // A failed launch of the bind screen counts as failure.
                if (!launched) {
                    throw IllegalArgumentException("bind phone failed")
                }
            }

        }
        // Any failure (login, bind-status request or bind screen) shows this toast and makes the
        // method return false.
        if (result.isFailure) {
            ToastUtils.show("请绑定手机号再使用该功能", 1)
        }
        return result.isSuccess


    }

    /**
     * Always reports success after clearing the stored data.
     */
    override fun signOut(): Boolean{
        PrivacyStore.clearAllData()
        return true
    }

    private fun buildPayBean(commodity: Commodity): PayBean? {
        // Looks up the price by the product's index; a missing entry gives 0. Example: 600 becomes
        // 6.0f after the division below.
        val price = AppModuleInitializer.getSizeMap()[SubscriptionHolder.instance.indexOfProduct(commodity.id)]?.toLong() ?: 0L
        if (price > 0) {
            val payPrice = price / 100.0f
            // Only these three ids have a PayBean; any other id reports an error and yields null.
            return when (commodity.id) {
                "telsatec.t1.ai_effect_one" -> PayBean(commodity.id, "最少次数：AI效果使用", payPrice)
                "telsatec.t1.ai_effect_two" -> PayBean(commodity.id, "更多次数：AI效果使用用", payPrice)
                "telsatec.t1.ai_effect_three" -> PayBean(commodity.id, "最大次数：AI效果使用", payPrice)
                else -> {
                    Preconditions3.reportError("id not found")
                    null
                }
            }
        } else {
            Preconditions3.reportError("price must > 0")
            return null
        }
    }

     fun autoLoginIfNeeded(activity: Activity) {
        // Does nothing for a finishing or destroyed activity, or when the login flow is off.
        if (activity.isDestroyed || activity.isFinishing || !AppFeatures.isLoginFlowEnabled()) return
        // lifecycleScope cancels the work when the activity is destroyed; GlobalScope is used only
        // for other activity types.
        val scope = (activity as? ComponentActivity)?.lifecycleScope ?: GlobalScope
        scope.launch(Dispatchers.Main) {
            val userInfoResult = LoginRepository.getUserInfo()
            val errorMessage = userInfoResult.errorMessageOrNull()
            // Shows a toast only for a Failure that carries a non-blank message.
            if (!errorMessage.isNullOrBlank() && userInfoResult is ApiResult.Failure) {
                ToastUtils.showToast(errorMessage)
            }
            if (activity.isDestroyed || ResultKt2.isFailure(userInfoResult)) return@launch
            // If the 10103 provider is unavailable or already logged in, only member data is
            // refreshed.
            if (!LoginManager.isAvailable(10103) || LoginManager.isLoggedIn(10103)) {
                refreshAfterLogin(this@VipAccountManager)
                return@launch
            }
            // A successful auto-login refreshes member data; an error is only logged.
            LoginManager.autoLogin(activity, null, 10103, object : LoginManager.LoginCallback {
                override fun onSuccess( requestCode: Int, provider: LoginManager.LoginProvider,  token : String, uid : String, name : String?, extra : String?, vararg rest: Any
                ) {
                    Logger3.log("=============>自动登录小米成功")
                    refreshAfterLogin(this@VipAccountManager)
                }
                override fun onError(requestCode : Int, code: Int, msg: String, vararg rest : Any) {
                    Logger3.log("=============>自动登录小米失败： code:$code  msg: $msg")
                }

            })

        }
    }

}

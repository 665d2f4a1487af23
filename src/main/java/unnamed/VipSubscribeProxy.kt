/*
 * Drives a subscription purchase through the HomeVipProxy interface. bindHost stores the host and
 * registers a result launcher, and initialize then loads commodities in the host's scope, picks a
 * default one and reports the outcome through initFinished. startPayment opens a payment-channel
 * sheet, and processPayment makes sure the user is logged in, runs the purchase, and on a
 * login-expired error logs in again and retries once. activity, host, commodityBean and
 * subscribeState are shared across these calls, so bindHost must run before initialize, and a
 * commodity must be applied before payment starts.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ralbenex.account.contract.LoginResultContract
import com.ralbenex.account.newSubscribe.MbServiceDescAct
import com.ralbenex.account.newSubscribe.SubscribeManager
import com.ralbenex.account.newSubscribe.commodity.CommodityBean
import com.ralbenex.account.subscribe.HomeVipProxy
import com.ralbenex.account.subscribe.HomeVipProxy.Host
import com.ralbenex.accountaervice.net.exception.ResultException
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.usercenter.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.launch

class VipSubscribeProxy : HomeVipProxy{
    private lateinit var activity: AppCompatActivity
    /**
     * Set in initialize. It is called with false when fetching fails or no commodity matches, and
     * with true after applyCommodity.
     */
    lateinit var initFinished : (Boolean) -> Unit
    private lateinit var host : Host
    /**
     * Assigned only by applyCommodity. The payment dialog and processPayment read it, so they
     * throw UninitializedPropertyAccessException if loading never succeeded.
     */
    private lateinit var commodityBean : CommodityBean
    private var payCallback: (() -> Unit)? = null
    /**
     * The same instance is returned by getInputState and changed in place by applyCommodity, so
     * anyone holding it sees the new text and counter.
     */
    private val subscribeState: TextInputState = TextInputState(enabled = true, index = R.string.purchase_sub_point_tag)
    private val viewModel : SubscribeManager by lazy {
        SubscribeManager()
    }
    private fun loadCommodities(isGuide : Boolean){
        host.scope().launch {
            // A thrown fetch error is turned into initFinished(false) instead of escaping the
            // coroutine.
            val result = runCatching {
                viewModel.fetchCommodities()
            }
            result.onFailure {
                initFinished(false)
            }
            result.onSuccess { list->
                var temp : Int = if(isGuide) EffectSettings.guideDefaultProductType else EffectSettings.defaultProductType
                temp = temp.toPeriodCode()
                // Example: with isGuide false and defaultProductType 3, the period is 3, so the
                // first type-0 commodity with goodsPeriod 3 is chosen. If there is none, the first
                // type-0 commodity with period 4 is taken, and if that is missing too, loading
                // reports false.
                val selection = list.find { it.type == 0 && it.goodsPeriod == temp } ?: list.find { it.type == 0 && it.goodsPeriod == 4 }
                if (selection == null) {
                    initFinished(false)
                    return@onSuccess
                }
                applyCommodity(selection)
                initFinished(true)
            }
        }
    }

    // Maps a product type setting to a commodity period; unknown values fall back to 1.
    private fun Int.toPeriodCode(): Int = when (this) {
        1 -> 1
        2 -> 2
        3 -> 3
        4 -> 4
        else -> 1
    }

    override fun initialize(
        isGuide: Boolean,
        any: Activity,
        function: (Boolean) -> Unit
    ) {
        // Throws ClassCastException if the activity passed in is not an AppCompatActivity.
        this.activity = any as AppCompatActivity
        this.initFinished = function
        loadCommodities(isGuide)
    }

    override fun destroy(host: Host) {
        try {
            // Prefers the host's activity and falls back to the stored one only if initialize ran.
            // release is called only when some activity is known, and errors are reported, not
            // rethrown.
            val currentActivity = host.activity ?: if (this::activity.isInitialized) activity else null
            if (currentActivity != null) viewModel.release()
        } catch (e : Exception) {
            AppFeatures.reportException(e)
        }
    }
    override fun setPayCallback(callback: () -> Unit) {
        payCallback = callback
    }

    override fun startPayment() {
        showPaymentChannelDialog()
    }

    /**
     * Must precede initialize, because loadCommodities launches in host.scope(). The launcher is
     * registered on the fragment or the activity, depending on the host kind.
     */
    override fun bindHost(host: Host) {
        this.host = host
        when(host){
            is  Host.FragmentHost -> {
                viewModel.registerResultLauncher(host.fragment())
            }
            is  Host.ActivityHost -> {
                viewModel.registerResultLauncher(host.activity)
            }
        }
    }

    override fun getInputState(): TextInputState = subscribeState

    override fun getServiceDescIntent(activity: Activity): Intent {
        return Intent(activity, MbServiceDescAct::class.java)
    }

    override fun restore() {}

    /**
     * Runs from invokeOnCompletion at every end of the payment coroutine, including early returns
     * and cancellation, which hides the loading shown at its start.
     */
    private fun onPaymentFlowFinished(e: Throwable?) {
        (activity as? BaseActivity<*>)?.hideLoading()
    }
    private fun showPaymentChannelDialog() {
        val paymentDialog = BottomSheetDialog(activity)
        paymentDialog.setContentView(R.layout.dialog_payment_channel)
        try {
            val bottomSheetBehavior = paymentDialog.behavior
            // Opens the sheet fully and skips the collapsed state. If this fails, it is reported
            // and the dialog is still shown.
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            bottomSheetBehavior.skipCollapsed = true
        } catch (e: Exception) {
            AppFeatures.reportException(e)
        }
        // loadCommodities only applies type-0 commodities, so for those the ll_wx row is hidden
        // and only the payType 1 option stays visible.
        if(commodityBean.type == 0){
            paymentDialog.findViewById<LinearLayout>(R.id.ll_wx)?.visibility = View.GONE
        }
        // ll_ali starts payType 1 and ll_wx starts payType 2, and each click closes the sheet.
        paymentDialog.findViewById<LinearLayout>(R.id.ll_ali)?.setOnClickListener {
            processPayment(1)
            paymentDialog.dismiss()
        }
        paymentDialog.findViewById<LinearLayout>(R.id.ll_wx)?.setOnClickListener {
            processPayment(2)
            paymentDialog.dismiss()
        }
        paymentDialog.show()
    }
    private fun processPayment(payType: Int) {
        LogUtils2.log("processPayment")
        host.scope().launch {
            (activity as? BaseActivity<*>)?.showLoading()
            try {
                // When logged out, the coroutine waits for the login result. A failed login, a
                // thrown exception or an empty user id ends the flow. If the user is already VIP,
                // the callback runs and the purchase still continues.
                if(!VipManager.getInstance().isLoggedIn()) {
                    LogUtils2.log("login")
                    val loginOk = LoginResultContract.awaitLogin(activity)
                    when (loginOk) {
                        true -> {
                            LogUtils2.log("login success")
                            val privacyId = AccountCache.getUserId()
                            if (privacyId.isNullOrEmpty()) return@launch
                            if (SubscribeManager.isVipUser()) runPayCallback()
                        }

                        false -> {
                            LogUtils2.log("login fail")
                            return@launch
                        }
                    }
                }
            } catch (e: Exception) {
                LogUtils2.log(e)
                return@launch
            }
            // The user id is read again because login may have just set it, and a blank id ends
            // the flow with the generic error toast.
            val privacyId = AccountCache.getUserId()
            if (privacyId.isNullOrBlank()) {
                ToastUtils.show(activity, R.string.mine_pay_error, Toast.LENGTH_SHORT)
                return@launch
            }
            val purchaseResult = runCatching {
                viewModel.purchase(activity, commodityBean, payType)
            }
            purchaseResult.onSuccess { result ->
                if (result) {
                    ToastUtils.show(activity, R.string.mine_pay_success, Toast.LENGTH_SHORT)
                    runPayCallback()
                } else {
                    ToastUtils.show(activity, R.string.mine_pay_error, Toast.LENGTH_SHORT)
                }
            }
            // A successful result was already handled above, so only failures go on from here.
            val throwable = purchaseResult.exceptionOrNull() ?: return@launch
            if (throwable !is ResultException) {
                showPayError(throwable)
                return@launch
            }
            // Only a ResultException whose errMsg contains this fixed text gets a re-login. Any
            // other error shows its message and stops.
            if (throwable.errMsg?.contains("登录失效") != true) {
                showPayError(throwable)
                return@launch
            }
            val reLogin = LoginResultContract.awaitLogin(activity)
            if (!reLogin) {
                showPayError(throwable)
                return@launch
            }
            // This single retry follows the re-login, with no further attempts. A false result
            // shows the generic error, and a thrown error shows its own message.
            runCatching {
                viewModel.purchase(activity, commodityBean, payType)
            }.onSuccess { result ->
                if (result) {
                    runPayCallback()
                    ToastUtils.show(activity, R.string.mine_pay_success, Toast.LENGTH_SHORT)
                } else {
                    showPayError(null)
                }
            }.onFailure { ex ->
                showPayError(ex)
            }
        }.invokeOnCompletion { throwable ->
            onPaymentFlowFinished(throwable)
        }
    }

    /**
     * A ResultException with a non-empty errMsg shows that message. Anything else, null included,
     * shows the generic payment error.
     */
    private fun showPayError(e: Throwable?) {
        if (e is ResultException) {
            val msg = e.errMsg
            if (!msg.isNullOrEmpty()){
                ToastUtils.showText(activity, msg, Toast.LENGTH_SHORT)
                return
            }
        }
        ToastUtils.show(activity, R.string.mine_pay_error,Toast.LENGTH_SHORT)
    }

    private fun applyCommodity(commodity: CommodityBean) {
        commodityBean = commodity
        // desc and discountDays go into the shared input state, and the commodity is kept for the
        // later purchase.
        subscribeState.text = commodity.desc
        subscribeState.counter = commodity.discountDays
        LogUtils2.log(commodity)
    }

    private fun runPayCallback(){
        payCallback?.invoke()
    }
}

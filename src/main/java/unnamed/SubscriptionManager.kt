/*
 * Unlocks paid effects on a per-product basis. handleUnlock runs on the activity's lifecycle scope
 * and first applies the login and VIP gates. It then reads the product's remaining residue, calls
 * purchase when none is left, polls for the residue and confirms with requestResult. Finally it
 * credits local effect counts through applyEffectReward. purchaseCommodityAsync turns that
 * callback flow into a suspending Boolean, and loadProductPrices fills a price map keyed by
 * product index. Subclasses supply getRewardCount and may override the gates, the login step and
 * the unlock quantity.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.annotation.IntRange
import androidx.lifecycle.lifecycleScope
import com.ralbenex.account.contract.LoginResultContract
import com.ralbenex.account.newSubscribe.SubscribeManager
import com.ralbenex.accountaervice.moudle.ProductDataV2
import com.ralbenex.commont.unlockVip.Commodity
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class SubscriptionManager : EffectCatalog {

    /**
     * If the product still has residue, it is consumed through requestResult and true is returned
     * without billing. Otherwise the quantity from fetchUnlockCount is bought, and a quantity of 0
     * returns false with no payment.
     */
    open suspend fun purchase(activity: ComponentActivity, productId: String): Boolean {
        val functionInfo =
            FunctionRepository.requestFunctionData(productId).getOrThrow()
        if (functionInfo.residue > 0) {
            FunctionRepository.requestResult(productId).getOrThrow()
            return true
        }
        val productDetails =
            ProductRecordRepository.getProduct(productId).getOrThrow()
        val unlockCount = fetchUnlockCount(activity, productId)
        if (unlockCount == 0) {
            return false
        }
        val billingServices = AppServiceHolder.INSTANCE.getServices()
        val commodity = SubscribeManager.toCommodityBean(productDetails, billingServices)
        val payResult = billingServices.purchase(activity, commodity, unlockCount, null)
        if (payResult is ApiResult.Failure) {
            AppLogger.e(
                "Purchase failed: code=${payResult.code}, message=${payResult.message}",
                payResult.error
            )
            ToastUtils.show(payResult.message)
        }
        // A failed payment is logged and shown as a toast, then rethrown here, so callers get an
        // exception rather than false.
        payResult.getOrThrow()
        return true
    }

    suspend fun requestProducts(type: Int): ApiResult<List<ProductDataV2>> {
        return ProductRecordRepository.getProductPage(type)
    }

    /**
     * The default buys one unit. Returning 0 makes purchase stop before billing.
     */
    open suspend fun fetchUnlockCount(activity: Activity, productId: String): Int {
        return 1
    }

    override fun isRewardEnabled(): Boolean {
        return true
    }

    abstract fun getRewardCount(): Int

    override fun getProductId(index: Int): String = super.getProductId(index)

    override fun indexOfProduct(productId: String): Int = super.indexOfProduct(productId)

    /**
     * Suspends until handleUnlock calls one of its callbacks: onSuccess resumes with true and
     * onFailure with false.
     */
    override suspend fun purchaseCommodityAsync(activity: Activity, commodity: Commodity): Boolean {
        return suspendCoroutine { cont ->
            handleUnlock(
                activity = activity,
                productId = commodity.id,
                onSuccess = { cont.resume(true) },
                onFailure = { cont.resume(false) }
            )
        }
    }

    override fun isBillingReady(): Boolean = true

    override fun handleUnlock(
        activity: Activity,
        productId: String,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) {
        // lifecycleScope is needed for the coroutine, so any other Activity fails at once.
        val owner = activity as? ComponentActivity
        if (owner == null) {
            onFailure()
            return
        }
        owner.lifecycleScope.launch {
            if (!isLoginRequired(owner, productId)) {
                onFailure()
                return@launch
            }
            // When checkVip is false, the user must log in; if the account turns out to be VIP
            // after login, the unlock still ends with onFailure.
            if (!checkVip()) {
                if (!loginOnMain(owner)) {
                    onFailure()
                    return@launch
                }
                if (VipManager.getInstance().isVip()) {
                    onFailure()
                    return@launch
                }
            }
            // Errors thrown by any getOrThrow in this block, including those from purchase, become
            // false here instead of escaping the coroutine.
            val rewardGranted = runCatching {
                val info = FunctionRepository.requestFunctionData(productId).getOrThrow()
                if (info.residue <= 0) {
                    if (!purchase(owner, productId)) {
                        return@runCatching false
                    }
                }
                // Give the server a few chances to report the granted residue before confirming
                retryUntil(3, 1_000L) {
                    when (val residueResult = FunctionRepository.requestFunctionData(productId)) {
                        is ApiResult.Success -> residueResult.data.residue > 0
                        is ApiResult.Failure -> false
                    }
                }
                // The retryUntil result is not checked, so after at most three polls and two
                // one-second waits the result is requested either way.
                FunctionRepository.requestResult(productId).getOrThrow()
                true
            }.getOrElse { error ->
                AppLogger.e("failure--->", error)
                false
            }
            // Progress is reported by the product's index before the local counts are credited.
            if (rewardGranted) {
                notifyProgress(indexOfProduct(productId))
                applyEffectReward(productId)
                onSuccess()
            } else {
                onFailure()
            }
        }
    }

    override fun prepareSubscription(
        activity: Activity,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) {
    }

    override fun notifyProgress(index: Int) {
        super.notifyProgress(index)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Runs condition up to maxTimes and waits delayMillis between attempts. For example, (3, 1000)
     * waits at most 2000 ms. Because the function is inline, the caller's lambda may call suspend
     * functions, as the residue poll does.
     */
    suspend inline fun retryUntil(
        @IntRange(from = 1) maxTimes: Int,
        delayMillis: Long,
        condition: () -> Boolean
    ): Boolean {
        require(maxTimes > 0) { "maxTimes must be greater than 0" }
        repeat(maxTimes) { attempt ->
            if (condition()) {
                return true
            }
            // No wait follows the last attempt, and a delay of zero or less never waits.
            if (attempt < maxTimes - 1 && delayMillis > 0) {
                delay(delayMillis)
            }
        }
        return false
    }

    /**
     * Each of the three known ids maps to entries 0, 1 and 2 of the purchase list. That entry's
     * amount is added to both counters. An unknown id, a null list or a missing entry leaves the
     * counters unchanged.
     */
    fun applyEffectReward(productId: String) {
        when (productId) {
            "telsatec.t1.ai_effect_one" -> {
                EffectSettings.getLamaPurchaseList()?.getOrNull(0)?.also {
                    EffectSettings.aiDeleteAvailableCounts += it
                    EffectSettings.aiDeleteTwoAvailableCounts += it
                }
            }

            "telsatec.t1.ai_effect_two" -> {
                EffectSettings.getLamaPurchaseList()?.getOrNull(1)?.also {
                    EffectSettings.aiDeleteAvailableCounts += it
                    EffectSettings.aiDeleteTwoAvailableCounts += it
                }
            }

            "telsatec.t1.ai_effect_three" -> {
                EffectSettings.getLamaPurchaseList()?.getOrNull(2)?.also {
                    EffectSettings.aiDeleteAvailableCounts += it
                    EffectSettings.aiDeleteTwoAvailableCounts += it
                }
            }
        }
    }


    open suspend fun checkVip(): Boolean {
        return VipManager.getInstance().isAvailable()
    }

    /**
     * Awaits the login result on the main dispatcher; true lets handleUnlock continue.
     */
    open suspend fun loginOnMain(activity: ComponentActivity): Boolean {
        return withContext(Dispatchers.Main) {
            LoginResultContract.awaitLogin(activity)
        }
    }

    /**
     * Failures are wrapped in the returned Result. An empty id list succeeds without a request.
     * Products with a blank id, or an id where indexOfProduct gives -1, are skipped, and every
     * other price is stored under its index.
     */
    open suspend fun loadProductPrices(): Result<Unit> = runCatching {
        val productIds = ProductIdStore.ids()
        if (productIds.isNotEmpty()) {
            val products =
                ProductRecordRepository.getProductsByIds(productIds).getOrThrow()
            products.forEach { product ->
                val productId = product.productId
                if (!productId.isNullOrBlank()) {
                    val index = indexOfProduct(productId)
                    if (index != -1) {
                        AppModuleInitializer.getSizeMap()[index] = product.price.toFloat()
                    }
                }
            }
        }
    }

    /**
     * Returning false ends handleUnlock with onFailure before any VIP or residue check.
     */
    open suspend fun isLoginRequired(
        activity: ComponentActivity,
        productId: String
    ): Boolean = true
}

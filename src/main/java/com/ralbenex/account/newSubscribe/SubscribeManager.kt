/*
 * Turns product pages from ProductRecordRepository into CommodityBean items for a subscription
 * screen, keeps the raw products in a lock-guarded cache, and pushes each mapped item to one
 * optional observer. Purchases go through the lazily obtained PayResultHandler, which receives the
 * activity-result callback created by registerResultLauncher, so registration must come before
 * purchase and release undoes it. The companion holds the mapping rules (payment bitmask, rights
 * code, discount days) and a helper that suspends on a callback-style ResultObserverBase. Logging
 * calls are wrapped in logPinned, which holds the logger's method settings fixed around each call.
 */
package com.ralbenex.account.newSubscribe

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import androidx.collection.MutableScatterMap
import androidx.collection.mutableScatterMapOf
import androidx.lifecycle.Observer
import io.reactivex.rxjava3.disposables.Disposable
import com.ralbenex.accountaervice.moudle.BaseModel
import com.ralbenex.account.newSubscribe.commodity.CommodityBean
import com.ralbenex.accountaervice.moudle.MemberData
import com.ralbenex.accountaervice.moudle.ProductDataV2
import com.ralbenex.accountaervice.moudle.RecordData
import com.ralbenex.usercenter.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import unnamed.ApiResult
import unnamed.AppServiceHolder
import unnamed.GsonHolder
import unnamed.LogUtils2
import unnamed.LoginRepository
import unnamed.PayResultHandler
import unnamed.ProductPriceFormatter
import unnamed.ProductRecordRepository
import unnamed.ResultKt2
import unnamed.ResultObserverBase
import unnamed.StringResolver2
import unnamed.ToastUtils
import unnamed.VipManager

class SubscribeManager {

    /**
     * Resolved on the first call to getService, so constructing the manager does not touch
     * AppServiceHolder.
     */
    private val serviceLazy : Lazy<PayResultHandler> = lazy {
        AppServiceHolder.INSTANCE.getServices()
    }

    /**
     * Keyed by productId, else pid as text, else the empty string, so products lacking both ids
     * overwrite each other; every read and write locks on the map itself.
     */
    private val productCache : MutableScatterMap<String, ProductDataV2> = mutableScatterMapOf()

    /**
     * Assigned only by registerResultLauncher; purchase reads it directly and throws if
     * registration never ran.
     */
    private lateinit var resultCallback: ActivityResultCallbackDeferred

    /**
     * Reset to false at the start of each purchase and set only in that method's failure branch.
     */
    private var purchased: Boolean = false

    val isPurchased : Boolean
        get() = purchased

    private fun getService() = serviceLazy.value

    fun getCachedProduct(commodityId: String):ProductDataV2? = synchronized(productCache) {
        productCache[commodityId]
    }

    private fun putProduct(commodityId: String, product: ProductDataV2) = synchronized(productCache){
        productCache[commodityId] = product
    }

    /**
     * Single slot: a new observer replaces the old one and null stops notifications.
     * fetchCommodities calls it on the IO dispatcher, so onChanged runs off the main thread.
     */
    private var observer: Observer<CommodityBean>? = null

    fun setObserver(observer: Observer<CommodityBean>?) {
        this.observer = observer
    }

    private fun notifyProduct(pro: ProductDataV2){
        observer?.onChanged(toCommodityBean(pro,getService()))
    }

    private fun notifyObserver(d : CommodityBean){
        observer?.onChanged(d)
    }

    /**
     * Must run while the caller can still register for results; each call creates a fresh
     * callback, replacing the previous one, and hands it the returned launcher.
     */
    fun registerResultLauncher(context: ActivityResultCaller) {
        resultCallback = ActivityResultCallbackDeferred()
        context.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            resultCallback
        ).also { resultCallback.withLauncher(it) }
    }

    /**
     * Does nothing when registerResultLauncher was never called.
     */
    fun release() {
        if (::resultCallback.isInitialized) {
            resultCallback.unregisterLauncher()
        }
    }

    /**
     * The default productType is read from the service at call time, and getOrThrow turns a failed
     * page into an exception.
     */
    suspend fun fetchCommodities(productType: Int? = getService().getType()): List<CommodityBean> =
        withContext(Dispatchers.IO) {
            val list =  ResultKt2.getOrThrow(
                ProductRecordRepository.getProductPage(
                    pageIndex = productType
                )
            )
            if(list.isEmpty()) return@withContext emptyList()
            // Every product is cached and reported to the observer, but only those with isShow set
            // reach the returned list; hidden ones are mapped inside notifyProduct and then
            // dropped.
            list.mapNotNull {v->
                val commodityId = v.productId ?: v.pid?.toString() ?: ""
                putProduct(commodityId,v)
                if (!v.isShow) {
                    notifyProduct(v)
                    null
                } else {
                    val commodityBean = toCommodityBean(v,getService())
                    notifyObserver(commodityBean)
                    commodityBean
                }
            }
        }

    /**
     * Returns whether the service result counts as success; a failure also shows its message as a
     * toast and is logged with its code.
     */
    suspend fun purchase(activity: ComponentActivity, bean: CommodityBean, type: Int): Boolean {
        logPinned { LogUtils2.log(bean, getService()) }
        purchased = false
        val res = getService().purchase(activity, bean, type,resultCallback)
        if(res is ApiResult.Failure){
            // this failure code still counts as purchased
            purchased = res.code == -987456746
            ToastUtils.show(res.message)
            logPinned { LogUtils2.log("play error","code: ${res.code}, message: ${res.message}",res.error) }
        }
        return ResultKt2.isSuccess(res)
    }

    /**
     * Unwraps the records call: success is returned as is, and failure becomes a RuntimeException
     * carrying the code and message.
     */
    suspend fun fetchRecords(): ApiResult.Success<List<RecordData>> {
        val result = ProductRecordRepository.getRecords()
        return when(result){
            is ApiResult.Success -> result
            is ApiResult.Failure -> throw RuntimeException("code ${result.code}, msg: ${result.message}")
        }
    }

    companion object{
        private val RIGHT_FLAGS = listOf(1, 2, 4, 8)

        /**
         * Bridges an RxJava-style observer to a suspend call. block must start the request with
         * the given callback. onSuccess resumes with the model. onError runs the base handling,
         * then resumes with the error. The Disposable captured in onSubscribe is disposed if the
         * coroutine is cancelled.
         */
        suspend inline fun <reified T : BaseModel> awaitModel(
            noinline block: (ResultObserverBase<T>) -> Unit
        ): T {
            return suspendCancellableCoroutine { continuation ->
                val disposableRef = Ref.ObjectRef<Disposable>()
                val callback: ResultObserverBase<T> = object : ResultObserverBase<T>() {
                    override fun onSuccess(model: T) {
                        continuation.resume(model)
                    }

                    override fun onError(error: Throwable) {
                        super.onError(error)
                        continuation.resumeWithException(error)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposableRef.element = d
                    }
                }
                // 协程被取消时主动 dispose
                continuation.invokeOnCancellation { disposableRef.element?.dispose() }
                block.invoke(callback)
            }
        }

        /**
         * Days are discountSamplePeriod times the days for discountSampleType: 1, 7, 30, 120 or
         * 365 for types 1 to 5, else 0. For example, period 2 with type 3 gives 60. The result is
         * 0 when discount is null, when isHasDiscount is true, or when the period is null; a null
         * type multiplies by 0.
         */
        private fun calculateDiscountDays(v: ProductDataV2) = v.discount?.run {
            if (v.isHasDiscount) 0 else discountSamplePeriod?.times(
                discountSampleType?.run {
                    when (this) {
                        1 -> 1
                        2 -> 7
                        3 -> 30
                        4 -> 120
                        5 -> 365
                        else -> 0
                    }
                } ?: 0
            )
        } ?: 0

        /**
         * Maps productType and rightsType to the goodsPeriod code. For example, type 1002 with
         * rightsType 0 gives 3 when rightsNum parses to 3, and 2 for any other or unparsable
         * rightsNum. Every pair not listed gives -1.
         */
        private fun getRightsCode(v: ProductDataV2) = if (v.productType == 1001) -1
        else if (v.productType == 1002 || v.productType == 1101) when (v.rightsType) {
            10 -> 0
            11 -> 1
            1 -> 4
            0 -> if (v.rightsNum?.toIntOrNull() == 3) 3 else 2
            else -> -1
        } else if (v.productType == 1201) when (v.rightsType) {
            2 -> 100
            else -> -1
        } else -1

        /**
         * The fetched data itself is not read: on success the answer comes from VipManager, and
         * any other result yields false.
         */
        suspend fun isVipUser() = when(val result = fetchMemberData()){
            is ApiResult.Success -> VipManager.getInstance().isVip()
            else -> false
        }

        suspend fun fetchMemberData(): ApiResult<MemberData> {
            return LoginRepository.getMemberData()
        }

        /**
         * supportPaymentType is a bitmask of the RIGHT_FLAGS for which registerHandler returns
         * true; for example, true for 1 and 4 gives 5. When no flag is accepted, extraParams is
         * not called and extra stays empty. buttonDesc falls back to the subscribe or buy string,
         * chosen by isSub, when the formatter gives no title.
         */
        fun toCommodityBean(v : ProductDataV2,h : PayResultHandler) : CommodityBean{
            logPinned { LogUtils2.log("mapToCommodityBean",GsonHolder.toJson(v)) }
            val rights = RIGHT_FLAGS.fold(0) { acc, flag ->
                if (h.registerHandler(v, flag)) acc or flag else acc
            }
            return CommodityBean(
                id = h.productKey(v),
                type = if (v.isSub) 0 else 1 ,
                title = v.title.orEmpty(),
                subject = v.subject.orEmpty(),
                subtitle = ProductPriceFormatter.getPriceText(v).orEmpty(),
                desc = ProductPriceFormatter.getOldPriceText(v).orEmpty(),
                supDesc = ProductPriceFormatter.getOldPriceDescription(v).orEmpty(),
                buttonDesc = ProductPriceFormatter.getButtonTitle(v) ?: when(v.isSub){
                    true -> StringResolver2.getString(R.string.vip_subscribe_now)
                    false -> StringResolver2.getString(R.string.vip_buy_now)
                },
                hasDiscount = v.isHasDiscount,
                productType = v.productType,
                price = v.price,
                goodsPeriod = getRightsCode(v),
                discountDays = calculateDiscountDays(v),
                supportPaymentType = rights,
                extra = if (rights == 0) emptyMap() else h.extraParams(v)
            )
        }
    }
}

/**
 * Runs [block] only while logging is enabled, pinning the logger's method count and offset to their
 * current values and restoring the previous ones afterwards unless they were changed meanwhile.
 */
private inline fun logPinned(block: () -> Unit) {
    // Captured before the enabled check; these are the values held fixed while block runs.
    val methodCount = LogUtils2.config.methodCount
    val methodOffset = LogUtils2.config.methodOffset
    if (LogUtils2.config.isEnabled) {
        val previousCount: Int
        val previousOffset: Int
        // Read under the config lock so count and offset come from one snapshot.
        synchronized(LogUtils2.config) {
            previousCount = LogUtils2.config.methodCount
            previousOffset = LogUtils2.config.methodOffset
        }
        LogUtils2.config.methodCount = methodCount
        LogUtils2.config.methodOffset = methodOffset
        // The finally block makes the restore run even when block throws.
        try {
            block()
        } finally {
            synchronized(LogUtils2.config) {
                if (LogUtils2.config.methodCount == methodCount && LogUtils2.config.methodOffset == methodOffset) {
                    LogUtils2.config.methodCount = previousCount
                    LogUtils2.config.methodOffset = previousOffset
                }
            }
        }
    }
}

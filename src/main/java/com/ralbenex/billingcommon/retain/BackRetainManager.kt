/*
 * Decides whether a "discount retention" offer should be shown when the user leaves the
 * subscription screen, shows the offer dialogs, and records the outcome in MMKV. startPreInit
 * starts one background preparation; shouldShowRetain passes only after that preparation has
 * finished, and it runs a chain of gates, one of which bumps a daily exit counter. backRetain then
 * runs the dialog loop and, on success, stores a permanent flag that turns off every later
 * retention. Daily values such as the exit counter and the once-a-day best-discount flag are
 * stored with an expiry time at the next local midnight.
 */
package com.ralbenex.billingcommon.retain

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.tencent.mmkv.MMKV
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * 退出优惠挽留: 1. 检测是否需要展示挽留, 2. 展示挽留弹窗, 3. 挽留成功后在mmkv中标识挽留已被使用, 不再展示
 */
abstract class BackRetainManager(
    val context: Context
) {
    /**
     * Taken as a percentage: shouldShowRetain clamps it to 0..100 before the random draw.
     */
    abstract fun getRetainProbability(): Int

    abstract fun getMaxRetainCount(): Int

    abstract fun isNewUser(): Boolean

    abstract fun meetsRetainConditions(): Boolean

    /**
     * In showRetainDialog, 0 ends the loop with success and -2 may switch to the best-discount
     * dialog. Any other value shows the retain dialog again.
     */
    abstract suspend fun queryDiscountStatus(): Int

    abstract fun createRetainInfo(): RetainContent

    abstract fun createBestDiscountInfo(): BestDiscountsContent

    /**
     * showBestDiscountDialog keeps re-showing its dialog until this returns 0.
     */
    abstract suspend fun queryBestDiscountStatus(): Int

    protected open fun isEnabled() = true

    protected abstract suspend fun doRefresh()

    protected abstract suspend fun doPreInit()

    /**
     * Example: at 23:59:30 the result is 86400 - 86370 = 30. At exactly 00:00:00 it is a full
     * 86400.
     */
    internal open fun getSecondsUntilMidnight(): Int {
        val now = Calendar.getInstance()

        val h = now.get(Calendar.HOUR_OF_DAY)
        val m = now.get(Calendar.MINUTE)
        val s = now.get(Calendar.SECOND)

        return 86400 - (h * 3600 + m * 60 + s)
    }

    /**
     * Returns false if startPreInit was never called or if the deferred failed, including the
     * deliberate "not enable" failure.
     */
    internal suspend fun awaitPreInit(): Boolean {
        val job = preInitJob ?: return false
        return try {
            job.await()
            log("pre init success")
            true
        } catch (e: Throwable) {
            log("pre init error", e)
            false // pre init fail
        }
    }

    private fun isCancelRetainStored(): Boolean {
        return MMKV.defaultMMKV().decodeBool(CANCEL_RETAIN_KEY, false)
    }

    /**
     * Set when backRetain starts and never reset, so each instance attempts retention at most
     * once.
     */
    private var backRetainTriggered: Boolean = false

    /**
     * Becomes true only when doPreInit finishes without throwing; shouldShowRetain requires it.
     */
    private var preInitDone = false
    private var preInitJob:Deferred<Unit>? = null

    /**
     * 预先初始化挽留所需的数据, 只会启动一次
     */
    fun startPreInit(scope: CoroutineScope) {
        // Only the first call creates the job. Later calls do nothing, even if that job failed.
        if (preInitJob == null) {
            preInitJob = scope.async{
                if (!isEnabled()||isCancelRetainStored()) {
                    log("未启用优惠挽留 或 用户取消了优惠挽留")
                    // error() throws IllegalStateException, so the deferred fails without running
                    // doPreInit and preInitDone stays false.
                    return@async error("not enable")
                }
                try {
                    log("pre init start")
                    doPreInit()
                    log("pre init success")
                    preInitDone = true
                } catch (e: Exception) {
                    log("pre init error", e)
                    // Rethrown so the deferred itself fails and awaitPreInit reports false.
                    throw e
                }
            }
        }
    }

    /**
     * 刷新数据, 失败时只记录日志
     */
    protected suspend fun refresh() {
        try {
            doRefresh()
            log("refresh success")
        } catch (e: Throwable) {
            log("refresh error", e)
        }
    }

    /**
     * 展示优惠挽留, 成功后标记挽留已被使用并刷新
     */
    suspend fun backRetain() {
        try {
            // Set before the dialog, so even a dismissed or failed attempt blocks shouldShowRetain
            // afterwards.
            backRetainTriggered = true
            val success = showRetainDialog()
            if (!success) {
                return
            }
            // The persistent flag is written only on success. After that, both startPreInit and
            // shouldShowRetain bail out.
            markCancelRetain()
            refresh()
        } catch (e: NotImplementedError) {
            log("backRetain not impl", e)
        } catch (e: Exception) {
            log("backRetain error", e)
        }
    }

    /**
     * Dialogs are shown on the main dispatcher. It returns false as soon as the user dismisses,
     * and true once the status query reports 0.
     */
    private suspend fun showBestDiscountDialog(): Boolean = withContext(Dispatchers.Main) {
        log("显示最优惠的优惠挽留弹窗")

        val bestDiscountContext = createBestDiscountInfo()

        if (!BestDiscountsDialog.show(context, bestDiscountContext)) {
            return@withContext false
        }

        while (true) {
            val bestDiscountStatus = queryBestDiscountStatus()

            log("最优惠状态: $bestDiscountStatus")

            if (bestDiscountStatus == 0) {
                break
            }

            if (!BestDiscountsDialog.show(context, bestDiscountContext)) {
                return@withContext false
            }
        }

        return@withContext true
    }

    internal open fun isBestDiscountShownToday(): Boolean {
        val data = MMKV.defaultMMKV().decodeParcelable<BooleanTimeLimitedValue>(BEST_DISCOUNTS_KEY, BooleanTimeLimitedValue::class.java)
        // Returns false when nothing is stored. Otherwise it uses the stored value's effective
        // value, with false as the fallback.
        return data?.getEffectiveValue(false) ?: false
    }

    private suspend fun showRetainDialog(): Boolean {
        log("显示优惠挽留弹窗")

        val retainContent = createRetainInfo()
        if (!RetainUserDialog.show(context, retainContent)) {
            log("用户取消了优惠挽留")
            return false
        }

        var discountStatus = queryDiscountStatus()
        while (true) {
            log("优惠状态: $discountStatus")
            when (discountStatus) {
                0 -> {
                    break
                }

                -2 -> {
                    // The day is recorded before the dialog is shown, so the best-discount path is
                    // taken at most once per stored day, even if the user dismisses.
                    if (!isBestDiscountShownToday()) {
                        recordBestDiscountShown()
                        // From here on, the best-discount dialog's result replaces the rest of
                        // this loop.
                        return showBestDiscountDialog()
                    } else {
                        log("今天已经显示过最优惠的优惠挽留")
                    }
                }
            }

            if (!RetainUserDialog.show(context, retainContent)) {
                log("用户取消了优惠挽留")
                return false
            }

            discountStatus = queryDiscountStatus()
        }
        return true
    }

    internal fun recordBestDiscountShown() {
        val seconds = getSecondsUntilMidnight()
        var data = MMKV.defaultMMKV().decodeParcelable(BEST_DISCOUNTS_KEY, BooleanTimeLimitedValue::class.java)
        // An unexpired entry is written back unchanged, so the original midnight expiry is kept.
        if (data == null || data.isExpired()) {
            log("当天没有显示过最优惠的优惠挽留")
            // Example: at 22:00 seconds = 7200, so the flag expires 7,200,000 ms from now.
            data = BooleanTimeLimitedValue(true, System.currentTimeMillis() + seconds * 1000)
        }
        MMKV.defaultMMKV().encode(BEST_DISCOUNTS_KEY, data)
    }

    /**
     * 标记已经使用过优惠挽留
     */
    fun markCancelRetain() {
        MMKV.defaultMMKV().encode(CANCEL_RETAIN_KEY, true)
    }

    /**
     * 判断是否应该展示优惠挽留
     */
    fun shouldShowRetain(): Boolean {
        // The exit counter is bumped only after the first five gates pass. Exits later rejected by
        // the probability or new-user gate still count.
        if (backRetainTriggered) {
            log("已经调用过优惠挽留")
            return false
        }

        if (!isEnabled()) {
            log("未启用优惠挽留")
            return false
        }

        if (isCancelRetainStored()) {
            log("用户取消了优惠挽留")
            return false
        }

        if (!preInitDone) {
            log("未初始化成功")
            return false
        }

        if (!meetsRetainConditions()) {
            log("不符合优惠挽留条件")
            return false
        }

        // runCount is the stored value read before this call's increment, not the value just
        // written.
        val runCount = incrementRunFrequency()
        if (runCount > getMaxRetainCount()) {
            log("当天退出订阅界面的次数超过最大优惠挽留次数 $runCount > ${getMaxRetainCount()}")
            return false
        }

        val retainProbability = getRetainProbability().coerceIn(0, 100)
        // A draw from 1..100 inclusive passes when it is ≤ the probability. Example: at 30, draws
        // 1..30 pass, about 30%; 0 never passes and 100 always does.
        val randomNumber = (1..100).random()
        if (randomNumber > retainProbability) {
            log("不符合优惠挽留概率 $randomNumber% < $retainProbability%")
            return false
        }

        if (!isNewUser()) {
            log("不是新用户")
            return false
        }

        return true
    }

    internal fun incrementRunFrequency(): Int {
        val frequency = MMKV.defaultMMKV().decodeParcelable<IntTimeLimitedValue>(RUN_FREQUENCY_KEY, IntTimeLimitedValue::class.java)
        val seconds = getSecondsUntilMidnight()
        // A missing or expired entry starts over at 1, expiring at the next midnight. Otherwise
        // the count grows but keeps its first expiry time.
        val data = if (frequency == null || frequency.isExpired()) {
            log("当天退出订阅界面次数已过期")
            IntTimeLimitedValue(1, System.currentTimeMillis() + seconds * 1000)
        } else {
            IntTimeLimitedValue(frequency.intValue + 1, frequency.expireTime)
        }
        MMKV.defaultMMKV().encode(RUN_FREQUENCY_KEY, data)
        log("本次退出订阅界面次数: $frequency ，过期时间: $seconds")
        return frequency?.getEffectiveValue(0) ?: 0
    }

    companion object {
        const val TAG = "BackRetain"

        const val CANCEL_RETAIN_KEY = "cancel_retain"

        const val RUN_FREQUENCY_KEY = "run_frequency"

        const val BEST_DISCOUNTS_KEY = "best_discounts"

        /**
         * Global switch, off by default. When on, every message goes out at error level.
         */
        var isLoggingEnabled: Boolean = false

        @SuppressLint("LogNotTimber")
        fun log(message: String, throwable: Throwable? = null) {
            if (!isLoggingEnabled)
                return

            if (throwable != null) {
                Log.e(TAG, message, throwable)
            } else {
                Log.e(TAG, message)
            }
        }
    }
}

/*
 * Decides whether to hold a user with a special offer when they leave the subscription screen,
 * loads that offer ahead of time and shows it once. A per-day exit counter kept in MMKV under a
 * key built from the subclass suffix gates retention, together with a daily maximum and a random
 * percentage roll. Callers run prepareOffer or prepareOfferAsync first, which may fill offerData
 * through fetchOffer. Later, useRetainOffer marks the offer handled and passes offerData to
 * showOffer.
 */
package com.ralbenex.billingcommon.retain

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.annotation.CheckResult
import com.tencent.mmkv.MMKV
import java.util.Calendar
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 特价挽留类
 */
abstract class SpecialOfferRetainer<T> {

    /** 已准备好的特价数据*/
    var offerData: T? = null

    /** 标记是否已使用过（通过 useRetainOffer()）*/
    private var handled = false

    /** 当天此前退出订阅界面的次数*/
    private val runCountLazy = lazy { queryRunCount() }
    /**
     * The lazy delegate means only the first read calls queryRunCount, which also increments the
     * stored counter. Later reads on the same instance return the cached pre-increment count, so
     * one instance counts one exit.
     */
    val runCount: Int get() = runCountLazy.value

    companion object {
        /**
         * The full key is this prefix plus getKeySuffix(), so subclasses with different suffixes
         * keep separate daily counters.
         */
        const val RUNS_KEY_PREFIX = "retain_number_of_runs_"
    }

    /**
     * 累加当日退出订阅界面次数
     *
     * @return 累加前的有效次数
     */
    fun queryRunCount(): Int {
        val key = buildRunKey()

        val runsLimit = MMKV.defaultMMKV().decodeParcelable<IntTimeLimitedValue>(
            key,
            IntTimeLimitedValue::class.java
        )

        val seconds = secondsUntilMidnight()
        // A missing or expired record restarts the count at 1, expiring at the coming midnight.
        // Otherwise the count is incremented and the existing expiry is kept. For example, at
        // 23:00 seconds is 3600, so the expiry is now plus 3,600,000 ms.
        val newRunsLimit = if (runsLimit == null || runsLimit.isExpired()) {
            BackRetainManager.log("当天退出订阅界面次数已过期")
            IntTimeLimitedValue(
                1,
                System.currentTimeMillis() + (seconds * 1000),
            )
        } else {
            IntTimeLimitedValue(runsLimit.intValue + 1, runsLimit.expireTime)
        }

        MMKV.defaultMMKV().encode(key, newRunsLimit)
        // This logs the record read before the increment, not the value just written.
        BackRetainManager.log("本次退出订阅界面次数: $runsLimit ，过期时间: $seconds")

        // Returns the count from before this exit, and 0 when nothing was stored. So the first
        // exit of a fresh day compares 0 against getMaxRuns().
        return runsLimit?.getEffectiveValue(0) ?: 0
    }

    fun buildRunKey(): String = RUNS_KEY_PREFIX + getKeySuffix()

    /**
     * 获取从现在到今天午夜的秒数。
     *
     * @return 距离午夜的秒数，精确到秒。
     */
    open fun secondsUntilMidnight(): Int {
        val calendar = Calendar.getInstance()
        val hours = calendar.get(Calendar.HOUR_OF_DAY)
        val minutes = calendar.get(Calendar.MINUTE)
        val seconds = calendar.get(Calendar.SECOND)
        val totalSeconds = (hours * 3600) + (minutes * 60) + seconds
        // At 18:30:15 totalSeconds is 66615 and the result is 19785. At exactly 00:00:00 it is the
        // full 86400.
        val secondsUntilMidnight = 86400 - totalSeconds
        return secondsUntilMidnight
    }

    /**
     * 获取特价挽留次数存储的键后缀。
     *
     * @return 用于区分不同特价挽留的键后缀
     */
    abstract fun getKeySuffix(): String

    /**
     * 是否启用特价挽留
     *
     * @return true 表示启用特价挽留，false 表示不启用
     */
    abstract fun isEnabled(): Boolean

    /**
     * 获取最大挽留次数。
     *
     * @return 仅在退出界面次数小于最大挽留次数时才会挽留
     */
    abstract fun getMaxRuns(): Int

    /**
     * 获取挽留的概率。
     *
     * @return 一个 0 到 100 之间的整数，表示挽留的概率百分比。
     */
    abstract fun getRetainProbability(): Int

    /**
     * 使用已准备好的特价数据显示优惠视图
     *
     * 此挂起函数负责显示用于特价数据的 UI。
     *
     * @param activity 当前 Activity
     * @param offerData 用于显示的特价数据
     * @return true 表示成功显示了优惠，false 表示未能显示
     */
    @CheckResult
    abstract suspend fun showOffer(
        activity: ComponentActivity,
        offerData: T
    ): Boolean

    /**
     * 异步获取特价数据。
     *
     * @param activity 用于获取特价数据的 Activity。
     * @return 获取到的特价数据，如果获取失败则返回 null。
     */
    abstract suspend fun fetchOffer(activity: Activity): T?

    /**
     * 展示最优折扣内容弹窗。
     *
     * @param context 传入上下文。
     * @param content 折扣内容。
     */
    @CheckResult
    suspend fun showRetainDialog(
        context: Context,
        content: BestDiscountsContent
    ): Boolean {
        return BestDiscountsDialog.show(context, content)
    }

    /**
     * 获取特价数据状态
     *
     * @return true 表示已有尚未使用的挽留特价数据
     */
    fun hasPendingOffer(): Boolean = offerData != null && !handled

    /**
     * 是否应该挽留
     *
     * @return true 表示应该挽留
     */
    open fun shouldRetain(): Boolean {
        // Returning here skips the read of runCount, so the stored counter is not incremented
        // while retention is disabled.
        if (!isEnabled()) {
            BackRetainManager.log("未启用特价挽留")
            return false
        }

        val runCount = runCount
        // runCount is the pre-increment count, so with a maximum of 2, the exits that read 0 and 1
        // may retain and the one that reads 2 may not.
        if (runCount >= getMaxRuns()) {
            BackRetainManager.log("当天退出订阅界面的次数超过最大优惠挽留次数 $runCount >= ${getMaxRuns()}")
            return false
        }
        BackRetainManager.log("当天退出订阅界面的次数 $runCount <= ${getMaxRuns()}")

        // 生成一个1到100之间的随机数
        val probability = getRetainProbability().coerceIn(0, 100)
        // The roll passes when number is at most probability. With 30, the values 1 to 30 pass, a
        // 30% chance; 0 never passes and 100 always does.
        val number = (1..100).random()
        if (number > probability) {
            // 不符合优惠挽留概率
            BackRetainManager.log("不符合优惠挽留概率 $number% > $probability%")
            return false
        }
        BackRetainManager.log("符合优惠挽留概率 $number% <= $probability%")
        return true
    }

    /**
     * 准备特价数据
     *
     * 此方法会检查是否应该显示挽留，如果应该则异步加载特价数据
     *
     * @param activity 当前 Activity
     */
    suspend fun prepareOffer(activity: Activity?) {
        if (activity == null) {
            BackRetainManager.log("Activity is null, cannot prepare special offer retain")
            return
        }

        try {
            if (shouldRetain()) {
                // A null from fetchOffer overwrites any earlier offerData, so hasPendingOffer
                // becomes false.
                offerData = fetchOffer(activity)
            }
        } catch (e: Throwable) {
            BackRetainManager.log("准备特价挽留数据失败: ${e.message}", e)
            // Cancellation is rethrown so the coroutine still stops. Other failures are only
            // logged and leave offerData as it was.
            if (e is CancellationException) {
                throw e
            }
        }
    }

    /**
     * 在给定作用域中启动协程准备特价数据
     */
    fun prepareOfferAsync(scope: CoroutineScope, activity: Activity?) {
        // The Job is not returned. If useRetainOffer runs before this finishes, it sees no
        // offerData and returns false.
        scope.launch {
            prepareOffer(activity)
        }
    }

    /**
     * 使用已准备好的特价数据显示挽留
     *
     * 标记特价数据为已处理，防止被再次使用
     *
     * @param activity 当前 Activity
     * @return true 表示成功显示了优惠，false 表示未能显示
     */
    @CheckResult
    suspend fun useRetainOffer(
        activity: ComponentActivity?
    ): Boolean {
        // This is set before any check, so even a call with a null activity or no data uses up the
        // offer as far as hasPendingOffer is concerned.
        handled = true

        if (activity == null) {
            BackRetainManager.log("Activity is null, cannot use special offer retain")
            return false
        }

        return try {
            val data = offerData ?: return false

            showOffer(activity, data)
        } catch (e: Exception) {
            BackRetainManager.log("使用特价挽留失败: ${e.message}", e)
            false
        }
    }
}

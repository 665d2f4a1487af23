/*
 * Keeps per-app-type free-use counts for one expiring period and stores them in MMKV under a
 * single key. Each public count method takes the lock, loads the holder via getHolder (memory
 * cache, then MMKV, then a new holder), changes its maps and saves. tryConsume takes one use from
 * remainingMap and records it as reserved in preConsumptionMap. getRemainingCount still shows
 * reserved uses as available until resetPreConsumed or clearPreConsumed drops them. When
 * expirationTime passes, all counts start again from defaultQuota.
 */
package com.ralbenex.commont.unlock.data

import androidx.collection.MutableIntIntMap
import com.tencent.mmkv.MMKV
import java.util.Calendar
import unnamed.Logger3

/**
 * 限时免费存储管理器
 *
 * 正常模式：
 *   - 使用 getRemainingCount 获取剩余次数（类型 0 初始为 3 次）
 *    - 即使是首次安装, 也有 3 次免费次数.
 *
 * 预识别模式
 *   - 使用 preConsumptionMap 标记预留的次数
 *   - 消耗次数时, 预消耗对应的次数, 可用 resetPreConsumed / clearPreConsumed 重置
 *
 * 数据将在 7 天后的 0 时过期.
 */
class LimitedTimeFreeStore {

    companion object {
        /**
         * The whole holder is stored as one Parcelable under this key, so renaming it leaves old
         * saved data unread.
         */
        const val KEY = "LimitedTimeFreeData"

        const val EXPIRY_DAYS = 7
    }

    /**
     * Guards the public count methods; getHolder, readHolder and saveHolder take no lock
     * themselves.
     */
    private val lock = Any()

    /**
     * Holds the last loaded or created holder; it is reused until its expirationTime passes.
     */
    private var holder: LimitedTimeFreeDataHolder? = null

    fun resetPreConsumed(appType: Int) {
        synchronized(lock) {
            val dataHolder = getHolder()
            // Only this type's reservation is cleared; the decrement tryConsume made to
            // remainingMap stays, so getRemainingCount falls by the reserved amount.
            dataHolder.preConsumptionMap[appType] = 0
            saveHolder(dataHolder)
        }
    }

    fun clearPreConsumed() {
        synchronized(lock) {
            val dataHolder = getHolder()
            dataHolder.preConsumptionMap.clear()
            saveHolder(dataHolder)
        }
    }


    /**
     * Only expirationTime is set here; per-type counts are filled from defaultQuota when a type is
     * first asked for.
     */
    fun createHolder(): LimitedTimeFreeDataHolder {
        val dataHolder = LimitedTimeFreeDataHolder()
        dataHolder.expirationTime = computeExpirationTime()
        return dataHolder
    }


    fun getRemainingCount(appType: Int): Int = synchronized(lock) {
        val dataHolder = getHolder()
        val remainingMap: MutableIntIntMap = dataHolder.remainingMap
        // An unseen type gets its default quota written into the in-memory map, but nothing is
        // saved here; the next saveHolder persists it.
        val remaining = if (remainingMap.containsKey(appType)) {
            remainingMap[appType]
        } else {
            defaultQuota(appType).also {
                remainingMap.put(appType, it)
            }
        }
        // 有预识别数量时，累加
        remaining + dataHolder.preConsumptionMap.getOrDefault(appType, 0)
    }

    fun defaultQuota(appType: Int): Int {
        return when (appType) {
            // Other types start at 0, so tryConsume returns true for them at once.
            0 -> 3
            else -> 0
        }
    }

    /**
     * 有内存缓存，优先从中获取
     * 判断条件：holder 存在 && 未过期 → 直接返回
     * 否则从 MMKV 读取，重新判断是否过期。不过期就使用，过期的话使用默认值，并缓存起来
     */
    fun getHolder(): LimitedTimeFreeDataHolder {
        val now = System.currentTimeMillis()
        val cached = holder

        // 内存缓存有效：直接返回
        if (cached != null && now < cached.expirationTime) {
            return cached
        }

        // 从持久化存储读取，有效则使用，无效则重新创建
        val stored = readHolder()
        // An expired or unreadable stored holder is replaced, which resets all counts and
        // reservations for a new period.
        val fresh = if (stored != null && now < stored.expirationTime) {
            stored
        } else {
            createHolder()
        }

        holder = fresh
        return fresh
    }

    /**
     * 返回 true 表示没有剩余的免费次数
     */
    fun tryConsume(appType: Int): Boolean = synchronized(lock) {
        val dataHolder = getHolder()

        val preCount = dataHolder.preConsumptionMap.getOrDefault(appType, 0)
        // With a reservation already held, the call returns false and changes nothing, so repeated
        // calls before a reset use no further quota.
        if (preCount <= 0) {
            // 预识别数量没有，从 remainingMap 中消耗
            val remainingMap = dataHolder.remainingMap
            val remaining = if (remainingMap.containsKey(appType)) remainingMap[appType]
            else defaultQuota(appType).also { remainingMap.put(appType, it) }

            // Fresh type 0: remaining 3 becomes 2, reserved becomes 1, and the call returns false.
            if (remaining > 0) {
                dataHolder.remainingMap[appType] = remaining - 1
                // 同时记录一个预消耗的名额
                dataHolder.preConsumptionMap[appType] = dataHolder.preConsumptionMap.getOrDefault(appType, 0) + 1
                saveHolder(dataHolder)
                return@synchronized false
            }
            return@synchronized true
        }

        false
    }


    /**
     * 计算过期时间：7 天后的零点（0:00:00.000）
     */
    fun computeExpirationTime(): Long {
        // The date moves 7 days ahead in the default time zone, then the time is cut to midnight,
        // so a call at 15:30 expires 6 days 8.5 hours later.
        return Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, EXPIRY_DAYS)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    fun readHolder(): LimitedTimeFreeDataHolder? {
        return try {
            val mmkv = MMKV.defaultMMKV()
            mmkv.decodeParcelable(KEY, LimitedTimeFreeDataHolder::class.java)
        } catch (e: RuntimeException) {
            Logger3.e("Failed to read from MMKV", e)
            null
        }
    }

    fun saveHolder(dataHolder: LimitedTimeFreeDataHolder) {
        try {
            val mmkv = MMKV.defaultMMKV()
            mmkv.encode(KEY, dataHolder)
        } catch (e: RuntimeException) {
            // Write errors are only logged; the in-memory holder keeps the change for this
            // process.
            Logger3.e("Failed to write to MMKV", e)
        }
    }
}

/*
 * Keeps per-code counts of one-time entitlements plus two code lists, one for codes currently
 * granted for use and one for codes waiting to be returned. The whole Data object is persisted to
 * MMKV as a Parcelable under one fixed key. isAvailable, requiresUnlock and the per-code list
 * methods translate external codes with mapCode, while grantTerm, consume and getAvailability take
 * the internal code as given. A code leaves its count for the consumable list when requiresUnlock
 * or consume spends one, and moves to the restorable list through restoreType or
 * restoreConsumableTypes. It returns to its count through reclaimType, reclaimDefaultType or the
 * recovery run at construction.
 */
package com.ralbenex.commont.unlock.data

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.tencent.mmkv.MMKV
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 一次性权益灵动数据存储
 * 支持分类型存储，区分可恢复和不可恢复状态
 */
class OneTermData {

    private val tag: String = "OneTermData"

    companion object {
        /** 将外部权益码映射为内部存储使用的权益码，未知权益码返回 -1 */
        fun mapCode(termCode: Int): Int = when (termCode) {
            // Several external codes share one internal code, so their counts and list entries are
            // pooled; for example, 2, 12 and 13 all give 3. Unlisted codes give -1, which
            // getAvailability, reclaimType, restoreType and discardConsumableType treat as nothing
            // to do.
            0, 1 -> 0
            2, 12, 13 -> 3
            4 -> 7
            6 -> 5
            7 -> 4
            8 -> 6
            9 -> 1
            10 -> 2
            11 -> 8
            15 -> 9
            17 -> 10
            19 -> 11
            else -> -1
        }
    }

    /** 内部存储的数据结构 */
    internal var data: Data = loadData()

    /** 可恢复的权益码列表 */
    val restorableTypes = data.typesReadyToBeRestored

    /** 可消耗的权益码列表 */
    val consumableTypes = data.typesReadyToBeConsume

    /**
     * 内部数据结构
     *
     * @property mutableMap 通用权益计数映射表（termCode → count）
     * @property typesReadyToBeConsume 可消耗的权益码列表
     * @property typesReadyToBeRestored 可恢复的权益码列表
     */
    @Keep
    data class Data @JvmOverloads constructor(
        val mutableMap: MutableMap<Int, Int> = mutableMapOf(),
        val typesReadyToBeConsume: CopyOnWriteArrayList<Int> = CopyOnWriteArrayList(),
        val typesReadyToBeRestored: CopyOnWriteArrayList<Int> = CopyOnWriteArrayList()
    ) : Parcelable {

        /**
         * Reads in the order writeToParcel writes: the entry count and key/value pairs, then the
         * consumable list, then the restorable list. this() runs first so both lists exist before
         * readList fills them.
         */
        constructor(parcel: Parcel) : this() {
            val size = parcel.readInt()
            mutableMap.clear()
            repeat(size) {
                mutableMap.put(parcel.readInt(), parcel.readInt())
            }
            val sdk = Build.VERSION.SDK_INT
            // From API 33 (TIRAMISU) the typed readList overload is used, and older releases fall
            // back to the deprecated untyped one.
            if (sdk >= Build.VERSION_CODES.TIRAMISU) {
                parcel.readList(typesReadyToBeConsume, Data::class.java.classLoader, Int::class.javaObjectType)
            } else {
                @Suppress("DEPRECATION")
                parcel.readList(typesReadyToBeConsume, Data::class.java.classLoader)
            }
            if (sdk >= Build.VERSION_CODES.TIRAMISU) {
                parcel.readList(typesReadyToBeRestored, Data::class.java.classLoader, Int::class.javaObjectType)
                // Returning here keeps the deprecated read below from running a second time on the
                // same parcel.
                return
            }
            @Suppress("DEPRECATION")
            parcel.readList(typesReadyToBeRestored, Data::class.java.classLoader)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // 写入计数表的快照，避免写入过程中被修改
            val map = HashMap(mutableMap)
            parcel.writeInt(map.size)
            for ((key, value) in map) {
                parcel.writeInt(key)
                parcel.writeInt(value)
            }
            // Lists are written as plain copies and come back through readList into the fresh
            // CopyOnWriteArrayList instances.
            parcel.writeList(typesReadyToBeConsume.toMutableList())
            parcel.writeList(typesReadyToBeRestored.toMutableList())
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data = Data(parcel)

            override fun newArray(size: Int): Array<Data?> = arrayOfNulls(size)
        }
    }


    /** 初始化时恢复可清零的权益码记录 */
    init {
        // Must stay after data and the two list properties, since it reads restorableTypes. Codes
        // left in the stored restorable list are turned back into counts, and the result is saved.
        recoverRestorableTypes()
    }

    /**
     * 授予指定类型权益一次
     *
     * @param termCode 权益码
     */
    fun grantTerm(termCode: Int) {
        incrementCount(termCode)
        save()
    }


    /**
     * 消耗指定类型的一次性名额
     * 使用全 Map 方案：直接 -1
     */
    fun consume(termCode: Int) {
        val map = data.mutableMap
        // Uses termCode without mapCode. A count of 2 becomes 1 and the code is appended to
        // consumableTypes, even if it is already there. A zero or missing count changes and saves
        // nothing.
        val count = if (map.containsKey(termCode)) map[termCode] ?: 0 else 0
        if (count > 0) {
            data.mutableMap[termCode] = count - 1
            consumableTypes.add(termCode)
            save()
        }
    }

    fun resetState() = Unit

    fun releaseResources() = Unit

    /** 加载存储数据 */
    private fun loadData(): Data = try {
        // A missing value or any exception while decoding yields an empty Data, so construction
        // continues with no counts and empty lists.
        MMKV.defaultMMKV()
            .decodeParcelable("bglenssa$tag", Data::class.java)
            ?: Data()
    } catch (e: Exception) {
        Data()
    }

    /** 保存数据到存储 */
    private fun save() {
        // Writes counts and both lists together under the same key that loadData reads.
        MMKV.defaultMMKV().encode("bglenssa$tag", data)
    }

    /**
     * 将可恢复列表中剩余的权益码计数还原到 [Data.mutableMap] 中
     */
    private fun recoverRestorableTypes() {
        var changed = false
        while (restorableTypes.isNotEmpty()) {
            // Taking from the end until the list is empty adds one count per entry, so a code
            // listed twice gains two.
            val code = restorableTypes.removeAt(restorableTypes.lastIndex)
            incrementCount(code)
            changed = true
        }
        if (changed) {
            save()
        }
    }

    /**
     * 权益可用性信息
     *
     * @property isReadyToBeConsumed 是否已处于可消耗状态
     * @property remainingCount 剩余可用次数
     */
    data class UnlockAvailability(
        val isReadyToBeConsumed: Boolean = false,
        val remainingCount: Int = 0
    ) {
        /**
         * True when the code is already granted for use or still has count left.
         */
        val isAvailable: Boolean
            get() = isReadyToBeConsumed || remainingCount > 0
    }

    /**
     * 获取指定权益的可用性状态
     *
     * 使用 Data 统一管理
     *
     * @param termCode 权益码
     * @return 可用性状态信息
     */
    fun getAvailability(termCode: Int): UnlockAvailability {
        // Expects an already mapped code; -1 gives the default, unavailable result.
        if (termCode == -1) {
            return UnlockAvailability()
        }
        return UnlockAvailability(
            isReadyToBeConsumed = consumableTypes.contains(termCode),
            remainingCount = data.mutableMap[termCode] ?: 0
        )
    }

    /**
     * 是否有有效名额可供消耗（抽象入口）
     */
    fun isAvailable(termCode: Int): Boolean {
        if (termCode < 0) return false
        val mapped = mapCode(termCode)
        return getAvailability(mapped).isAvailable
    }

    /**
     * 判断指定类型是否处于可恢复状态
     * @param termCode 权益码
     * @return 如果指定类型在可恢复列表中则返回 true
     */
    fun isRestorable(termCode: Int): Boolean {
        val mapped = mapCode(termCode)
        return restorableTypes.contains(mapped)
    }

    /**
     * 是否需要解锁（抽象入口）
     */
    fun requiresUnlock(termCode: Int): Boolean {
        if (termCode < 0) return false
        val mapped = mapCode(termCode)
        val state = getAvailability(mapped)
        
        // A code already in consumableTypes needs no unlock and spends nothing.
        if (state.isReadyToBeConsumed) {
            return false
        }
        // Spends one count and grants the code. For example, remaining 2 becomes stored 1 and the
        // call returns false, and later calls take the branch above until the code leaves the
        // consumable list.
        if (state.remainingCount > 0) {
            data.mutableMap[mapped] = state.remainingCount - 1
            consumableTypes.add(mapped)
            save()
            return false
        }
        
        return true
    }

    /**
     * 将指定代码的可恢复权益回收到通用名额池。
     */
    fun reclaimType(termCode: Int) {
        val mapped = mapCode(termCode)
        if (mapped == -1) return

        var changed = false
        // Each remove drops one occurrence, so the loop runs once per duplicate, and each
        // occurrence adds one count.
        while (restorableTypes.remove(mapped)) {
            incrementCount(mapped)
            changed = true
        }
        if (changed) {
            save()
        }
    }

    /**
     * 快速回收默认（权益码 10）可恢复权益。
     */
    fun reclaimDefaultType() {
        var changed = false
        // Internal code 10 is used directly without mapCode; external code 17 maps to it.
        val code = 10
        while (restorableTypes.remove(code)) {
            incrementCount(code)
            changed = true
        }
        if (changed) {
            save()
        }
    }

    /**
     * 将指定权益码的计数加一
     */
    private fun incrementCount(termCode: Int) {
        if (termCode < 0) return
        val value = data.mutableMap[termCode]
        if (value != null) {
            // At Int.MAX_VALUE the addition wraps negative and clampNonNegative turns it into 0.
            // Negative codes, including an unmapped -1, were already ignored above.
            data.mutableMap[termCode] = clampNonNegative(value + 1)
        } else {
            data.mutableMap[termCode] = 1
        }
    }

    /**
     * 保证计数非负
     */
    private fun clampNonNegative(value: Int): Int = if (value < 0) 0 else value

    /**
     * 恢复指定类型权益
     * 从可消耗列表移动到可恢复列表
     *
     * @param termCode 权益码
     */
    fun restoreType(termCode: Int) {
        val mapped = mapCode(termCode)
        if (mapped == -1) return

        // Moves every occurrence, duplicates included. This method does not call save, so the
        // change is stored by the next method that saves.
        while (consumableTypes.remove(mapped)) {
            // 移入可恢复列表
            restorableTypes.add(mapped)
        }
    }

    /**
     * 从可消耗列表中移除但不放入可恢复列表。
     */
    fun discardConsumableType(termCode: Int) {
        val mapped = mapCode(termCode)
        if (mapped == -1) return
        // The empty body is intended, because each pass of the condition removes one occurrence
        // until none remain.
        while (consumableTypes.remove(mapped)) {
            // 只是清理待消耗状态，不放入 restorableTypes
        }
    }

    /**
     * 批量恢复所有可消耗权益
     *
     */
    fun restoreConsumableTypes() {
        // Copies every entry, duplicates included, before clearing, so each pending code becomes
        // restorable as often as it was listed. Nothing is saved here.
        restorableTypes.addAll(consumableTypes)
        consumableTypes.clear()
    }

    /**
     * 清空可恢复列表并保存
     */
    fun clearRestorableTypes() {
        restorableTypes.clear()
        save()
    }

    /**
     * 移除指定的一次性权益码
     */
    fun removeRestorableType(termCode: Int) {
        val mapped = mapCode(termCode)
        while (restorableTypes.remove(mapped)) {
            // 继续移除直到不存在
        }
    }

    /**
     * 按条件删除可恢复的权益码
     */
    fun removeRestorableTypesWhere(predicate: (Int) -> Boolean) {
        // Iterating over a copy lets entries be removed during the loop. Each matching duplicate
        // in the copy removes one occurrence, so all matching entries go.
        for (code in restorableTypes.toMutableList()) {
            if (predicate(code)) {
                restorableTypes.remove(code)
            }
        }
    }

    override fun toString(): String {
        return "OneTermData(tag='$tag', data=$data)"
    }
}

/*
 * Keeps a daily allowance of free uses for one unlock tag, stored in MMKV under a key built from
 * that tag. The record is read on the first access to `data`, and that same object is reused for
 * the life of this instance. If no record is stored, or the stored one has expired, a new record
 * starts with 0 free counts and 2 VIP counts, expiring at the next local midnight. `consume` takes
 * from `freeCounts` first and then from `vipFreeCounts`, but only for a VIP user. After each
 * decrement it saves the whole record back.
 */
package com.ralbenex.photoeraser.controller.deleteobject

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.tencent.mmkv.MMKV
import unnamed.EffectSettings
import unnamed.LogUtils2
import unnamed.VipManager
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class AiEffectFreeCounts(unlockTag: Int) {
    var key = "AiEffectFreeCounts$unlockTag"
        private set

    data class Data(
        /**
         * 这个属性废弃了，由PrefHelper.aiDeleteAvailableCounts替代
         */
        @Deprecated("这个属性废弃了，由PrefHelper.aiDeleteAvailableCounts替代")
        var freeCounts: Int,
        /**
         * 免费会员每日送的次数
         */
        var vipFreeCounts: Int,
        var expireDate: Long,
    ) : Parcelable {
        /**
         * Reads the fields in the same order that `writeToParcel` writes them: int, int, long.
         * Reordering either side mixes up the fields.
         */
        constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt(), parcel.readLong())

        override fun toString(): String {
            return "Data(freeCounts=$freeCounts, vipFreeCounts=$vipFreeCounts, expireDate=${Date(expireDate)})"
        }

        /**
         * The comparison is strict, so at exactly `expireDate` the record still counts as valid.
         */
        fun isExpire(): Boolean {
            return System.currentTimeMillis() > expireDate
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(freeCounts)
            parcel.writeInt(vipFreeCounts)
            parcel.writeLong(expireDate)
        }

        override fun describeContents(): Int {
            return 0
        }

        @Keep
        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

    private val mmkv: MMKV = EffectSettings.mmkv


    /**
     * Holding the `Lazy` itself means the MMKV read happens only on the first use of `data`, even
     * when `save` is that first use.
     */
    private val lazyData = lazy { loadData() }
    val data: Data by lazyData


    /**
     * Returns true only when one use was taken and persisted. A non-VIP user with only VIP counts
     * left gets false and nothing is saved.
     */
    fun consume(): Boolean {
        LogUtils2.logDebug("consume", data)
        if (data.freeCounts > 0) {
            data.freeCounts -= 1
            save()
            return true
        }
        if (VipManager.getInstance().isVip() && data.vipFreeCounts > 0) {
            data.vipFreeCounts -= 1
            save()
            return true
        }
        return false
    }

    /**
     * With a fresh record (0, 2), a VIP user sees 2 and a non-VIP user sees 0.
     */
    fun availableCounts(): Int {
        return if (VipManager.getInstance().isVip()) {
            data.freeCounts + data.vipFreeCounts
        } else data.freeCounts
    }

    fun save() {
        mmkv.encode(key, data)
    }

    /**
     * 读取已保存且未过期的次数，否则返回新的默认次数
     */
    private fun loadData(): Data {
        val data = mmkv.decodeParcelable(key, Data::class.java)
        return if (data != null && !data.isExpire()) {
            data
        } else {
            Data(0, 2, nextExpireDate())
        }
    }

    fun nextExpireDate(): Long {
        return toNextDayStart(GregorianCalendar())
    }

    /**
     * Changes the given calendar in place. `add` handles month and year rollover, so 23:30 on Jan
     * 31 becomes 00:00:00 on Feb 1.
     */
    fun toNextDayStart(calendar: GregorianCalendar): Long {
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        return calendar.timeInMillis
    }


}

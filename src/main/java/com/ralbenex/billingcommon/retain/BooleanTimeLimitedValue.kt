/*
 * A time-limited Boolean that can be written to a Parcel and compares equal by both value and
 * expireTime.
 */
package com.ralbenex.billingcommon.retain

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.util.Date

/**
 * [Boolean] 类型的布尔限时缓存对象
 *
 * @see value 布尔值
 * @see expireTime 过期时间
 */
@Keep
class BooleanTimeLimitedValue(override val value: Boolean, expireTime: Long) :
    TimeLimitedValue<Boolean>(value, expireTime), Parcelable {

    /**
     * Reads a byte, then a long, in the same order that writeToParcel writes them; changing only
     * one side breaks restoring.
     */
    constructor(parcel: Parcel) : this(parcel.readByte().toInt() != 0, parcel.readLong())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The Boolean is stored as one byte: 1 for true and 0 for false. Any non-zero byte reads
        // back as true.
        parcel.writeByte(if (value) 1 else 0)
        parcel.writeLong(expireTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so a subclass instance never equals this one even when
        // the fields match.
        if (javaClass != other?.javaClass) return false
        other as BooleanTimeLimitedValue
        if (value != other.value) return false
        if (expireTime != other.expireTime) return false
        return true
    }

    override fun hashCode(): Int {
        return value.hashCode() * 31 + expireTime.hashCode()
    }

    override fun toString(): String {
        // Shows expireTime as a Date, read as epoch milliseconds.
        return "BooleanTimeLimitedValue(value=$value, expireTime=${Date(expireTime)})"
    }

    companion object CREATOR : Parcelable.Creator<BooleanTimeLimitedValue> {
        override fun createFromParcel(parcel: Parcel): BooleanTimeLimitedValue {
            return BooleanTimeLimitedValue(parcel)
        }

        override fun newArray(size: Int): Array<BooleanTimeLimitedValue?> {
            return arrayOfNulls(size)
        }
    }
}

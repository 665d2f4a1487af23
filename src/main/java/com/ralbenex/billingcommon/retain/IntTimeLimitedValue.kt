/*
 * Int form of TimeLimitedValue that also exposes the value as a Compose IntState. It can travel in
 * a Parcel as an int followed by a long expiry time.
 */
package com.ralbenex.billingcommon.retain

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.compose.runtime.IntState
import java.util.Date

@Keep
class IntTimeLimitedValue(
    override val intValue: Int,
    expireTime: Long,
) : TimeLimitedValue<Int>(intValue, expireTime), IntState, Parcelable {
    /**
     * State.value returns intValue, so both accessors always agree.
     */
    override val value: Int
        get() = intValue

    /**
     * Reads the fields in the order writeToParcel writes them, int first and then long. Changing
     * one side without the other corrupts the restored object.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readLong()
    ) {
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as IntTimeLimitedValue

        if (intValue != other.intValue) return false
        if (expireTime != other.expireTime) return false

        return true
    }

    override fun hashCode(): Int {
        var result = intValue
        result = 31 * result + expireTime.hashCode()
        return result
    }

    /**
     * expireTime is formatted as a Date, so it is read as epoch milliseconds.
     */
    override fun toString(): String {
        val date = Date(expireTime)
        return "IntTimeLimitedValue(intValue=$intValue, expireTime=$date)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(intValue)
        parcel.writeLong(expireTime)
    }

    /**
     * Named CREATOR so the class exposes the static CREATOR field that Parcelable unparceling
     * looks up.
     */
    companion object CREATOR : Parcelable.Creator<IntTimeLimitedValue> {
        override fun createFromParcel(parcel: Parcel): IntTimeLimitedValue {
            return IntTimeLimitedValue(parcel)
        }

        override fun newArray(size: Int): Array<IntTimeLimitedValue?> {
            return arrayOfNulls(size)
        }
    }
}

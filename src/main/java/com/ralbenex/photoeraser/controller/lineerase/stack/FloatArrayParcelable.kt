/*
 * Wraps a nullable float array so it can pass through a Parcel, with equality and hashing based on
 * the array's contents rather than its identity. A null array round-trips as null, because the
 * Parcel float-array calls accept and return null.
 */
package com.ralbenex.photoeraser.controller.lineerase.stack

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class FloatArrayParcelable(var data: FloatArray?) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.createFloatArray())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloatArray(data)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A data class compares array properties by reference, so these overrides compare contents
     * instead. Two null arrays count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FloatArrayParcelable

        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        return data.contentHashCode()
    }

    @Keep
    companion object CREATOR : Parcelable.Creator<FloatArrayParcelable> {
        override fun createFromParcel(parcel: Parcel): FloatArrayParcelable {
            return FloatArrayParcelable(parcel)
        }

        override fun newArray(size: Int): Array<FloatArrayParcelable?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Wraps one Long so it can travel in a Parcel: writeToParcel stores it with writeLong and the
 * Parcel constructor reads it back with readLong.
 */
package com.ralbenex.photoeraser.searchmaterial

import android.os.Parcel
import android.os.Parcelable

internal data class LongParcelable(val packedValue: Long) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readLong())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(packedValue)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this creator by the name CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<LongParcelable> {
        override fun createFromParcel(parcel: Parcel): LongParcelable {
            return LongParcelable(parcel)
        }

        override fun newArray(size: Int): Array<LongParcelable?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * One erased-line record holding a cache key and a stroke width, written to and read from a
 * Parcel.
 */
package com.ralbenex.photoeraser.controller.lineerase.stack

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
internal data class ManualEraseLineData(
    val key: String?,
    val strokeWidth: Float,
) : Parcelable {
    /**
     * Fields are read in the order writeToParcel writes them, key first and then width. Changing
     * one order without the other misreads this record and every value after it.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readFloat())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeFloat(strokeWidth)
    }

    override fun describeContents(): Int {
        return 0
    }

    @Keep
    companion object CREATOR : Parcelable.Creator<ManualEraseLineData> {
        override fun createFromParcel(parcel: Parcel): ManualEraseLineData {
            return ManualEraseLineData(parcel)
        }

        override fun newArray(size: Int): Array<ManualEraseLineData?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Wraps a nullable FloatArray so it can travel through a Parcel. The Parcel constructor and
 * writeToParcel use the same single float-array slot, and CREATOR rebuilds instances from that
 * slot.
 */
package com.ralbenex.newphotofix.controller.adjust

import android.os.Parcel
import android.os.Parcelable

class FloatArrayParcel() : Parcelable {

    var array: FloatArray? = null

    constructor(parcel: Parcel) : this() {
        array = parcel.createFloatArray()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null array is written as a null marker, and createFloatArray in the Parcel constructor
        // reads it back as null.
        dest.writeFloatArray(array)
    }

    companion object CREATOR : Parcelable.Creator<FloatArrayParcel> {
        override fun createFromParcel(parcel: Parcel): FloatArrayParcel {
            return FloatArrayParcel(parcel)
        }

        override fun newArray(size: Int): Array<FloatArrayParcel?> {
            return arrayOfNulls(size)
        }

    }
}

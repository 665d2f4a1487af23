/*
 * Wraps a nullable IntArray so it can travel through a Parcel. The Parcel constructor and
 * writeToParcel use the same single int-array slot, and CREATOR rebuilds instances from it.
 */
package com.ralbenex.newphotofix.controller.adjust

import android.os.Parcel
import android.os.Parcelable

class IntArrayParcel() : Parcelable {

    var array: IntArray? = null

    constructor(parcel: Parcel) : this() {
        array = parcel.createIntArray()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null array is written as a null marker, and createIntArray reads it back as null.
        dest.writeIntArray(array)
    }

    companion object CREATOR : Parcelable.Creator<IntArrayParcel> {
        override fun createFromParcel(parcel: Parcel): IntArrayParcel {
            return IntArrayParcel(parcel)
        }

        override fun newArray(size: Int): Array<IntArrayParcel?> {
            return arrayOfNulls(size)
        }

    }
}

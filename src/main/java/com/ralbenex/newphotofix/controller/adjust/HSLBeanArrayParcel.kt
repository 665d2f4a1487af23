/*
 * Wraps a nullable array of HSLBean for parcelling. Each element is written and rebuilt through
 * HSLBean's own Parcelable methods.
 */
package com.ralbenex.newphotofix.controller.adjust

import android.os.Parcel
import android.os.Parcelable

class HSLBeanArrayParcel() : Parcelable {

    var hslBeanArray: Array<HSLBean>? = null

    constructor(parcel: Parcel) : this() {
        // createTypedArray builds each element with HSLBean's companion CREATOR. It returns null
        // when writeTypedArray recorded a null array.
        hslBeanArray = parcel.createTypedArray(HSLBean)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Every element is written with the same flags passed to this call.
        dest.writeTypedArray(hslBeanArray, flags)
    }

    companion object CREATOR : Parcelable.Creator<HSLBeanArrayParcel> {
        override fun createFromParcel(parcel: Parcel): HSLBeanArrayParcel {
            return HSLBeanArrayParcel(parcel)
        }

        override fun newArray(size: Int): Array<HSLBeanArrayParcel?> {
            return arrayOfNulls(size)
        }

    }
}

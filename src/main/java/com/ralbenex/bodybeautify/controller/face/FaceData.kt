/*
 * Stores a filter name and level, pushes them into a FaceBeautyFilter2 on bind and resets it to
 * "origin" with zero on unbind, and saves or restores both through a Parcel.
 */
package com.ralbenex.bodybeautify.controller.face

import android.os.Parcel
import androidx.annotation.Keep
import unnamed.BeautifyFilterAdapter
import unnamed.FaceBeautyFilter2

@Keep
class FaceData(
    var filterName: String = "origin",
    var filterLevel: Float = 0f
) : BeautifyFilterAdapter() {
    override fun hasChange(): Boolean {
        // A change needs both a name other than "origin" and a level above zero, so "origin" at
        // 0.5 or any name at 0 counts as no change.
        return !(filterName == "origin" || filterLevel <= 0f)
    }


    override fun onBindFilter(q: FaceBeautyFilter2) {
        super.onBindFilter(q)
        q.setFilterName(filterName)
        q.setSharpness(filterLevel)
    }

    override fun onUnBindFilter(q: FaceBeautyFilter2) {
        super.onUnBindFilter(q)
        q.setFilterName("origin")
        q.setSharpness(0f)
    }

    override fun isOnlyBeautifyImage(): Boolean {
        return true
    }

    override suspend fun readFromParcel(parcel: Parcel) {
        // Fields are read in the same string-then-float order that writeToParcel writes them, and
        // a null name falls back to "origin".
        filterName = parcel.readString() ?: "origin"
        filterLevel = parcel.readFloat()
    }

    override suspend fun writeToParcel(parcel: Parcel) {
        parcel.writeString(filterName)
        parcel.writeFloat(filterLevel)
    }

    override fun toString(): String {
        return "FaceData(filterName='$filterName', filterLevel=$filterLevel)"
    }
}

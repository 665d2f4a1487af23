/*
 * Carries two integer settings across Android Parcel boundaries; CREATOR rebuilds instances via
 * the Parcel constructor, which must read values in the exact order writeToParcel writes them.
 */
package com.ralbenex.telsatec.impl

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

@Keep
@StabilityInferred(parameters = 0)
data class Save(
    var notLoadAfterSeveralTimesClose : Int,
    var loadProgram : Int
) : Parcelable {
    /**
     * Reads are positional, mirroring writeToParcel; swapping them would silently exchange the two
     * values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(notLoadAfterSeveralTimesClose)
        parcel.writeInt(loadProgram)
    }

    companion object CREATOR : Parcelable.Creator<Save> {
        override fun createFromParcel(parcel: Parcel): Save {
            return Save(parcel)
        }

        override fun newArray(size: Int): Array<Save?> {
            return arrayOfNulls(size)
        }
    }
}

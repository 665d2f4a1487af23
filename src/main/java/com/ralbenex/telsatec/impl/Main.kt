/*
 * Parcelable pair of int settings; the constructor reads the two ints in the same order
 * writeToParcel writes them, so reordering either side swaps notLoadAfterSeveralTimesClose and
 * loadProgram on the receiving end.
 */
package com.ralbenex.telsatec.impl

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Main(
    var notLoadAfterSeveralTimesClose: Int,
    var loadProgram: Int
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(notLoadAfterSeveralTimesClose)
        parcel.writeInt(loadProgram)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR is the name the framework looks up.
     */
    companion object CREATOR : Parcelable.Creator<Main> {
        override fun createFromParcel(parcel: Parcel): Main {
            return Main(parcel)
        }

        override fun newArray(size: Int): Array<Main?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Holds two unlock limits plus an Int-to-Int map and makes them Parcelable; the two ints travel
 * first and the map last, in both directions.
 */
package com.ralbenex.telsatec.impl

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.os.ParcelCompat

@Keep
@StabilityInferred(parameters = 0)
data class UnlockConfig(
    var videoUnlockMaxTimes: Int,
    var shareUnlockMaxTimes: Int,
    var videoMap: HashMap<Int, Int> = hashMapOf()
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt()
    ) {
        // videoMap already holds its default empty map here, so readMap fills it in place, using
        // boxed Integer classes for keys and values.
        ParcelCompat.readMap(
            parcel,
            videoMap, null, Int::class.javaObjectType, Int::class.javaObjectType
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(videoUnlockMaxTimes)
        parcel.writeInt(shareUnlockMaxTimes)
        // Written last to line up with the read in the constructor body.
        parcel.writeMap(videoMap)
    }

    companion object CREATOR : Parcelable.Creator<UnlockConfig> {
        override fun createFromParcel(parcel: Parcel): UnlockConfig {
            return UnlockConfig(parcel)
        }

        override fun newArray(size: Int): Array<UnlockConfig?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Wraps an int array of colors so it can travel through an Android Parcel, written as a count
 * followed by each value.
 */
package com.ralbenex.commont.color

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class MMKVColorsData @JvmOverloads constructor(
    val colors: IntArray = intArrayOf()
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(colors.size)
        for (color in colors) {
            parcel.writeInt(color)
        }
    }

    companion object CREATOR : Parcelable.Creator<MMKVColorsData> {
        override fun createFromParcel(parcel: Parcel): MMKVColorsData {
            // The count is read first, then that many ints in order, mirroring writeToParcel; e.g.
            // two colors arrive as 2, then each int.
            val size = parcel.readInt()
            val colors = IntArray(size)
            for (i in 0 until size) {
                colors[i] = parcel.readInt()
            }
            return MMKVColorsData(colors)
        }

        override fun newArray(size: Int): Array<MMKVColorsData?> {
            return arrayOfNulls(size)
        }
    }
}

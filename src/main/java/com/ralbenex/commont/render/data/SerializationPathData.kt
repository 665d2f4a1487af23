/*
 * Carries a polyline as a flat list of x,y floats plus a closed flag, and can map it through a
 * Matrix into a new instance or move it through a Parcel. writeToParcel writes the float count,
 * each float, then a flag byte, and createFromParcel must read them back in that same order.
 */
package com.ralbenex.commont.render.data

import android.graphics.Matrix
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.collection.FloatList
import androidx.collection.floatListOf

@Keep
data class SerializationPathData(
    val pathData: FloatList,
    val isClosed: Boolean,
) : Parcelable {
    fun transformPathData(matrix: Matrix): SerializationPathData {
        val polyPoints = FloatArray(pathData.size) { pathData[it] }
        // mapPoints treats the array as x,y pairs and overwrites it in place, so working on a copy
        // leaves this instance's list unchanged.
        matrix.mapPoints(polyPoints)

        return SerializationPathData(floatListOf(*polyPoints), isClosed)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(pathData.size)
        for (i in pathData.indices) {
            dest.writeFloat(pathData[i])
        }
        dest.writeByte(if (isClosed) 1 else 0)
    }

    @Keep
    companion object CREATOR : Parcelable.Creator<SerializationPathData> {
        override fun createFromParcel(parcel: Parcel): SerializationPathData {
            val count = parcel.readInt()
            val pathData = FloatArray(count) { parcel.readFloat() }
            // Only a byte of 1 reads as closed, matching the 1 or 0 that writeToParcel writes.
            val isClosed = parcel.readByte().toInt() == 1
            return SerializationPathData(floatListOf(*pathData), isClosed)
        }

        override fun newArray(size: Int): Array<SerializationPathData?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Holds one whitening brush or eraser stroke as a parcelable record: its path, color, stroke
 * width, intensity, blur radius and eraser flag. writeToParcel and the Parcel constructor must
 * read and write the fields in the same order, or the values will shift when restored. CREATOR
 * passes reading on to that constructor. toSortString gives a short summary of the stroke.
 */
package com.ralbenex.bodybeautify.controller.whitenfix

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.core.os.ParcelCompat
import com.ralbenex.commont.render.data.SerializationPathData

@Keep
data class WhitenFixApplyOperate(
    val pathData: SerializationPathData,
    val color: Int,
    val strokeWidth: Float,
    val intensity: Float,
    val blurRadius: Float,
    val isEraserMode: Boolean
) : Parcelable {

    /**
     * If the stored path reads back as null, requireNotNull throws IllegalArgumentException. The
     * final byte restores the eraser flag, where 1 means true.
     */
    constructor(parcel: Parcel) : this(
        requireNotNull(
            ParcelCompat.readParcelable(
                parcel,
                SerializationPathData::class.java.classLoader,
                SerializationPathData::class.java
            )
        ),
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readByte() == 1.toByte()
    )

    /**
     * blurRadius is left out of the summary. For example, a path of 12 entries, color -1, width
     * 20.0, intensity 0.5 and no eraser gives "WhitenFixApplyOperate(12,-1,20.0,0.5,false)".
     */
    fun toSortString(): String {
        val selectColorStr =
            "WhitenFixApplyOperate(${pathData.pathData.size},$color,$strokeWidth,$intensity,$isEraserMode)"
        return selectColorStr
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(pathData, flags)
        parcel.writeInt(color)
        parcel.writeFloat(strokeWidth)
        parcel.writeFloat(intensity)
        parcel.writeFloat(blurRadius)
        // A Boolean is written as the byte 1 or 0 to match the comparison in the Parcel
        // constructor.
        parcel.writeByte(if (isEraserMode) 1 else 0)
    }

    override fun describeContents(): Int = 0

    @Keep
    companion object CREATOR : Parcelable.Creator<WhitenFixApplyOperate> {

        override fun createFromParcel(parcel: Parcel): WhitenFixApplyOperate {
            return WhitenFixApplyOperate(parcel)
        }

        override fun newArray(size: Int): Array<WhitenFixApplyOperate?> {
            return arrayOfNulls(size)
        }
    }
}

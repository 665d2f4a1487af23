/*
 * Carries three AIGC metadata strings across a Parcel. They are written and read in the same
 * order: identifier, provider and interface name.
 */
package com.ralbenex.exporter.fragment.export.request

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class AigcInfo(
    val uniqueIdentifierId: String,
    val serviceProvider: String = "exampleprovider",
    val interfaceName: String
) : Parcelable {

    // 缺失的字段使用默认值
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "exampleprovider",
        parcel.readString() ?: ""
    )

    /**
     * Write order must match the parcel constructor, or the fields would be read into the wrong
     * properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uniqueIdentifierId)
        parcel.writeString(serviceProvider)
        parcel.writeString(interfaceName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android Parcelable machinery can find the factory that rebuilds an
     * instance from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<AigcInfo> {
        override fun createFromParcel(parcel: Parcel): AigcInfo {
            return AigcInfo(parcel)
        }

        override fun newArray(size: Int): Array<AigcInfo?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Holds six optional strings and a nested InterstitialAdsConfig, written to and read from a
 * Parcel. The parcel constructor reads fields in exactly the order writeToParcel writes them, so
 * adding, removing or reordering a field must change both or values land in the wrong properties.
 */
package com.ralbenex.telsatec.impl

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.core.os.ParcelCompat

@Keep
data class AdsConfig(
    var xiaomi: String?,
    var oppo: String?,
    var hw: String?,
    var vivo: String?,
    var flyme: String?,
    var umeng: String?,
    var interstitialAdsConfig: InterstitialAdsConfig?
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        ParcelCompat.readParcelable(
            parcel,
            InterstitialAdsConfig::class.java.classLoader,
            InterstitialAdsConfig::class.java
        )
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(xiaomi)
        parcel.writeString(oppo)
        parcel.writeString(hw)
        parcel.writeString(vivo)
        parcel.writeString(flyme)
        parcel.writeString(umeng)
        parcel.writeParcelable(interstitialAdsConfig, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR as the Parcelable contract requires, so the platform finds it when
     * unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<AdsConfig> {
        override fun createFromParcel(parcel: Parcel): AdsConfig {
            return AdsConfig(parcel)
        }

        override fun newArray(size: Int): Array<AdsConfig?> {
            return arrayOfNulls(size)
        }
    }
}

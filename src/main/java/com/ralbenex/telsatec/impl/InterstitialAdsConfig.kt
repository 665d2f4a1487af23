/*
 * Parcelable holder for interstitial ad settings, made of two int counters plus optional nested
 * Main and Save configs, serialized in one fixed order.
 */
package com.ralbenex.telsatec.impl

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.core.os.ParcelCompat

@Keep
data class InterstitialAdsConfig(
    var notLoadAfterSeveralTimesClose: Int,
    var loadProgram: Int,
    var main: Main?,
    var save: Save?
) : Parcelable {
    /**
     * Reads the two ints, then Main, then Save, mirroring writeToParcel; a null nested config
     * written by writeParcelable is read back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        ParcelCompat.readParcelable(parcel,Main::class.java.classLoader,Main::class.java),
        ParcelCompat.readParcelable(parcel,Save::class.java.classLoader,Save::class.java)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(notLoadAfterSeveralTimesClose)
        parcel.writeInt(loadProgram)
        parcel.writeParcelable(main,flags)
        parcel.writeParcelable(save,flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android framework can find it when rebuilding instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<InterstitialAdsConfig> {
        override fun createFromParcel(parcel: Parcel): InterstitialAdsConfig {
            return InterstitialAdsConfig(parcel)
        }

        override fun newArray(size: Int): Array<InterstitialAdsConfig?> {
            return arrayOfNulls(size)
        }
    }
}

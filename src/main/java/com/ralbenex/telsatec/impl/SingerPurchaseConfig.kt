/*
 * Holds eleven float values, one per named image feature, each defaulting to 0.0, and makes them
 * Parcelable. writeToParcel writes the floats in declaration order and the Parcel constructor
 * reads them back by position, so CREATOR rebuilds an equal instance only while both lists keep
 * the same order.
 */
package com.ralbenex.telsatec.impl

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class SingerPurchaseConfig(
    var beautify: Float = 0.0F,
    var imageFix: Float = 0.0F,
    var imageErasure: Float = 0.0F,
    var blackWhite: Float = 0.0F,
    var clarity: Float = 0.0F,
    var removeBg: Float = 0.0F,
    var hd: Float = 0.0F,
    var aiPainting: Float = 0.0F,
    var instantEraseBG: Float = 0.0F,
    var puzzle : Float = 0.0F,
    var watermark: Float = 0.0F
) : Parcelable {
    /**
     * There are no field tags, so adding, removing or reordering a property needs the same change
     * in writeToParcel, or values shift into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(beautify)
        parcel.writeFloat(imageFix)
        parcel.writeFloat(imageErasure)
        parcel.writeFloat(blackWhite)
        parcel.writeFloat(clarity)
        parcel.writeFloat(removeBg)
        parcel.writeFloat(hd)
        parcel.writeFloat(aiPainting)
        parcel.writeFloat(instantEraseBG)
        parcel.writeFloat(puzzle)
        parcel.writeFloat(watermark)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * newArray only allocates null slots for the framework to fill with createFromParcel results.
     */
    companion object CREATOR : Parcelable.Creator<SingerPurchaseConfig> {
        override fun createFromParcel(parcel: Parcel): SingerPurchaseConfig {
            return SingerPurchaseConfig(parcel)
        }

        override fun newArray(size: Int): Array<SingerPurchaseConfig?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Because this override is written by hand, a newly added property shows up here only if it is
     * added explicitly.
     */
    override fun toString(): String {
        return "SingerPurchaseConfig(beautify=$beautify, imageFix=$imageFix, " +
                "imageErasure=$imageErasure, blackWhite=$blackWhite, " +
                "clarity=$clarity, removeBg=$removeBg, " +
                "hd=$hd, " +
                "aiPainting=$aiPainting, " +
                "instantEraseBG=$instantEraseBG, " +
                "puzzle=$puzzle, watermark=$watermark" +
                ")"
    }
}

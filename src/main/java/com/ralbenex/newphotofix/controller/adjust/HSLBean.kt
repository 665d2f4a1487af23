/*
 * Holds one HSL adjustment entry, a target color with tint, saturation and brightness amounts,
 * that can be parcelled, compared by value and cleared back to zeros. The Parcel constructor reads
 * the four fields in exactly the order writeToParcel writes them.
 */
package com.ralbenex.newphotofix.controller.adjust

import android.os.Parcel
import android.os.Parcelable

class HSLBean() : Parcelable {
    var targetColor: Int = 0
    var tint: Float = 0f
    var saturation: Float = 0f
    var brightness: Float = 0f

    /**
     * The order must match writeToParcel: one int, then three floats. Reordering either side would
     * shift every later value.
     */
    constructor(parcel: Parcel) : this() {
        targetColor = parcel.readInt()
        tint = parcel.readFloat()
        saturation = parcel.readFloat()
        brightness = parcel.readFloat()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HSLBean) return false

        if (targetColor != other.targetColor) return false
        if (tint != other.tint) return false
        if (saturation != other.saturation) return false
        if (brightness != other.brightness) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same four fields that equals compares, each step multiplied by 31, so beans
        // that are equal field by field hash to the same value.
        var result = targetColor
        result = 31 * result + tint.hashCode()
        result = 31 * result + saturation.hashCode()
        result = 31 * result + brightness.hashCode()
        return result
    }

    /**
     * Restores the values a freshly constructed bean has, so a reset bean equals HSLBean().
     */
    fun reset() {
        targetColor = 0
        tint = 0f
        saturation = 0f
        brightness = 0f
    }

    override fun toString(): String {
        return "HSLBean(targetColor=$targetColor, tint=$tint, saturation=$saturation, brightness=$brightness)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(targetColor)
        dest.writeFloat(tint)
        dest.writeFloat(saturation)
        dest.writeFloat(brightness)
    }

    companion object CREATOR : Parcelable.Creator<HSLBean> {
        override fun createFromParcel(parcel: Parcel): HSLBean {
            return HSLBean(parcel)
        }

        override fun newArray(size: Int): Array<HSLBean?> {
            return arrayOfNulls(size)
        }

    }
}

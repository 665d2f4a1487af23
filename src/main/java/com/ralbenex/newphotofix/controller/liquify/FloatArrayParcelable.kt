/*
 * Wraps a float array so it can go through an Android Parcel. writeToParcel uses writeFloatArray,
 * which writes the length and then the values, and createFromParcel reads them back by hand.
 * Instead of allocating, the creator can hand out an array preset in the shared floatArray field
 * when its length matches the incoming size. Equality compares contents only.
 */
package com.ralbenex.newphotofix.controller.liquify

import android.os.Parcel
import android.os.Parcelable

data class FloatArrayParcelable(
    var array: FloatArray,
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as FloatArrayParcelable
        return array.contentEquals(other.array)
    }

    override fun hashCode(): Int = array.contentHashCode()

    override fun describeContents(): Int  = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloatArray(array)
    }

    companion object CREATOR : Parcelable.Creator<FloatArrayParcelable> {

        // 可复用的数组，长度一致时取出使用
        var floatArray: FloatArray? = null

        override fun createFromParcel(parcel: Parcel): FloatArrayParcelable {
            // Zero, or the negative length written for a null array, both give an empty array.
            val size = parcel.readInt()

            val result = if (size > 0) {
                val reuse = floatArray
                val outArray = if (reuse != null && reuse.size == size) {
                    // The field is cleared, so a preset array goes to only one result until it is
                    // set again.
                    floatArray = null
                    reuse
                } else {
                    FloatArray(size)
                }
                for (i in 0 until size) {
                    outArray[i] = parcel.readFloat()
                }
                outArray
            } else {
                FloatArray(0)
            }

            return FloatArrayParcelable(result)
        }

        override fun newArray(size: Int): Array<FloatArrayParcelable?> = arrayOfNulls(size)
    }
}

/*
 * Wraps a FloatArray so it can travel in a Parcel. Equality and hashing compare array contents
 * instead of the array reference that a data class would otherwise use.
 */
package com.ralbenex.body.stack

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class FloatArrayBean(
    var array: FloatArray = FloatArray(0)
) : Parcelable  {
    companion object CREATOR : Parcelable.Creator<FloatArrayBean> {
        override fun createFromParcel(parcel: Parcel): FloatArrayBean {
            // A null array read from the parcel becomes an empty array, so array is never null
            // after unparcelling.
            val floatArray = parcel.createFloatArray() ?: FloatArray(0)
            val floatArrayBean = FloatArrayBean(floatArray)
            return floatArrayBean
        }

        override fun newArray(size: Int): Array<FloatArrayBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares element by element, so two beans holding separate but equal arrays are equal and
     * hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FloatArrayBean

        if (!array.contentEquals(other.array)) return false

        return true
    }

    override fun hashCode(): Int {
        return array.contentHashCode()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloatArray(array)
    }
}

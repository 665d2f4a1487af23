package com.ralbenex.bodybeautify.stack

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/**
 * Extra page settings saved with a body-beautify session so a restore reopens it the same way
 * (e.g. the function order). Built with [Builder], read back with [getInt].
 */
class OperateExtraData private constructor(private val values: Bundle) : Parcelable {

    fun getInt(key: String, defaultValue: Int): Int = values.getInt(key, defaultValue)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBundle(values)
    }

    override fun describeContents(): Int = 0

    class Builder {
        private val values = Bundle()

        fun putInt(key: String, value: Int): Builder {
            values.putInt(key, value)
            return this
        }

        fun build(): OperateExtraData = OperateExtraData(Bundle(values))
    }

    companion object CREATOR : Parcelable.Creator<OperateExtraData> {
        override fun createFromParcel(parcel: Parcel): OperateExtraData =
            OperateExtraData(parcel.readBundle(OperateExtraData::class.java.classLoader) ?: Bundle())

        override fun newArray(size: Int): Array<OperateExtraData?> = arrayOfNulls(size)
    }
}

package com.ralbenex.bodybeautify.stack

import android.os.Parcel
import android.os.Parcelable

/**
 * One saved step of the body-beautify history: the operate's class tag and cache key, the mask
 * key, the FU type of a MeasureType operate, and the class name of the record holding it.
 */
class OperateParcelableData() : Parcelable {
    var classType: String? = null
    var dataKey: String? = null
    var maskKey: String? = null
    var fuType: Int = 0
    var transitionClassName: String? = null

    private constructor(parcel: Parcel) : this() {
        classType = parcel.readString()
        dataKey = parcel.readString()
        maskKey = parcel.readString()
        fuType = parcel.readInt()
        transitionClassName = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(classType)
        dest.writeString(dataKey)
        dest.writeString(maskKey)
        dest.writeInt(fuType)
        dest.writeString(transitionClassName)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OperateParcelableData> {
            override fun createFromParcel(source: Parcel) = OperateParcelableData(source)
            override fun newArray(size: Int) = arrayOfNulls<OperateParcelableData>(size)
        }
    }
}

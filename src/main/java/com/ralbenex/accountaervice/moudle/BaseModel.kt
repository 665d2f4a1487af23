package com.ralbenex.accountaervice.moudle

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
open class BaseModel(
    var code: Int = 0,
    var msg: String? = null
) : Parcelable {
    /** Reads what [writeToParcel] writes for this class: the code, then the message. */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString())
}

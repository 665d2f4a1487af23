package com.ralbenex.accountaervice.moudle

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
open class BaseModel(
    var code: Int = 0,
    var msg: String? = null
) : Parcelable

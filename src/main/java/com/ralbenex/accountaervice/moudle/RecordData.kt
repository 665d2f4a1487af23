package com.ralbenex.accountaervice.moudle

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

/**
 * One purchase record: the order, what was paid and how, and the rights it granted.
 */
@Keep
@Parcelize
data class RecordData(
    var id: Int = 0,
    var background: String? = null,
    var rightsId: String = "",
    var orderNo: String = "",
    var payActual: Double = 0.0,
    var payType: Int = 0,
    var payTime: String = "",
    var rightsType: Int = 0,
    var rightsTime: Int = 0,
    var payStatus: String = "",
    var pubTime: String = "",
    var createTime: String = "",
    var validTime: String? = null
) : Parcelable

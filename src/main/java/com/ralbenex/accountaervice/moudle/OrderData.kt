/*
 * Parcelable order record in which every field is nullable and defaults to null, so an empty
 * instance can be created and filled in field by field.
 */
package com.ralbenex.accountaervice.moudle

import android.os.Parcelable

import androidx.annotation.Keep

import com.ralbenex.accountaervice.req.PurchaseReq

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class OrderData(

    var orderNo: String? = null,
    var outTradeNo: String? = null,

    var payInfo: String? = null,
    var signType: String? = null,

    var signInfo: String? = null,

    var productId: String? = null,
    var developerPayload: String? = null,

    var purchaseReq: PurchaseReq? = null

) : Parcelable

package com.ralbenex.commont.unlockVip

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/**
 * 描述　：商品信息
 */
@Keep
 @Parcelize
data class  Commodity(
    val id: String,
    val freeDays: Int,
    val price: String,
    val pricePerDay: String,
    val skuType: Int,
    val describe: CommodityDescribe
):Parcelable

package com.ralbenex.account.newSubscribe.commodity

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * 描述：商品列表
 */
@Parcelize
data class CommodityBeaList(
    val list: List<CommodityBean>
): Parcelable

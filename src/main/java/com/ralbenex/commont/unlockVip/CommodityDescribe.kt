/*
 * Parcelable product description text, with one shared empty instance created by CommodityFactory
 * when the companion object loads.
 */
package com.ralbenex.commont.unlockVip

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import unnamed.CommodityFactory

/**
 * 描述　：商品描述
 */
@Keep
@Parcelize
data class CommodityDescribe(
    val title: String,  // 标题
    val priceDescribe: String,   // 价格描述
    val describe: String
):Parcelable
    {
    companion object {

        /**
         * Returns that same instance on every read.
         */
        val empty: CommodityDescribe
            get() = EMPTY

        private val EMPTY = CommodityFactory.createEmptyDescribe()
    }
}

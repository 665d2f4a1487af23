package com.ralbenex.account.newSubscribe.commodity

import android.os.Parcelable

import androidx.compose.runtime.Stable

import kotlinx.parcelize.Parcelize

/**
 * 描述：商品数据
 */
@Parcelize
@Stable
data class CommodityBean(
    /**
     * 商品ID
     */
    val id: String,
    /**
     * 商品类型
     */
    val type: Int,

    /**
     * 主标题
     */
    val title: String,
    /**
     * 副标题
     */
    val subject: String,
    val subtitle: String,
    /**
     * 描述
     */
    val desc: String,

    /**
     * 补充描述
     */
    val supDesc: String,
    /**
     * 按钮描述
     */
    val buttonDesc: String,

    /**
     * 是否有折扣
     */
    val hasDiscount: Boolean,

    val productType: Int?,

    /**
     * 价格
     */
    val price: Double,

    /**
     * 商品周期
     */
    val goodsPeriod: Int = -1,

    /**
     * 折扣天数
     */
    val discountDays: Int = 0,

    /**
     * 支持支付类型
     */
    val supportPaymentType: Int = 0,
    /**
     * 额外信息
     */
    val extra: Map<String, String> = emptyMap(),
): Parcelable {
    // A bean with a blank id is used as a shimmer placeholder
    val isShimmerPlaceholder: Boolean by lazy {
        // Whitespace-only ids count as blank too. The flag lives in the class body, so equals,
        // copy and parceling leave it out. It is recomputed from id on first read, including after
        // unparceling.
        id.isBlank()
    }
}

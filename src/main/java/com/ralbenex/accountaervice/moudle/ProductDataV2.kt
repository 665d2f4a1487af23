package com.ralbenex.accountaervice.moudle

import androidx.annotation.Keep

/**
 * One product of the v2 product list: productType 1001 is a single purchase, 1002/1101 a
 * membership, 1201 a rights pack; rightsType and rightsNum say which rights it gives.
 */
@Keep
data class ProductDataV2(
    var productId: String? = null,
    var pid: String? = null,
    var productType: Int = 0,
    var title: String? = null,
    var subject: String? = null,
    var price: Double = 0.0,
    var isSub: Boolean = false,
    var isShow: Boolean = false,
    var isHasDiscount: Boolean = false,
    var rightsType: Int = 0,
    var rightsNum: String? = null,
    var discount: Discount? = null,
) {
    /** The trial or discount period: discountSamplePeriod units of discountSampleType (1 day … 5 year). */
    @Keep
    data class Discount(
        var discountSamplePeriod: Int? = null,
        var discountSampleType: Int? = null,
    )
}

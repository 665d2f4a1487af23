/*
 * Holds a product id, name and price; price defaults to zero.
 */
package com.ralbenex.commont.bean

import androidx.annotation.Keep

@Keep
data class PayBean(
    var productId: String,
    var productName: String,
    var price: Float = 0F,
)

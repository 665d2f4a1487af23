/*
 * Response wrapper carrying an optional order record that defaults to null.
 */
package com.ralbenex.accountaervice.moudle

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
open class OrderModel(
    val data: OrderData? = null
) : BaseModel()

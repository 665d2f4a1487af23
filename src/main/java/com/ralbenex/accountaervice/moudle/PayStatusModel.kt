/*
 * Response wrapper whose optional payment sub-status data defaults to null.
 */
package com.ralbenex.accountaervice.moudle

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
open class PayStatusModel(

    val data: PayStatusDataV2? = null

) : BaseModel()

package com.ralbenex.accountaervice.moudle

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

/**
 * The purchase records; data is null when the server sent none.
 */
@Keep
@Parcelize
open class RecordModel(
    val data: List<RecordData>? = null
) : BaseModel()

package com.ralbenex.accountaervice.moudle

import androidx.annotation.Keep

/**
 * The products on sale; data is null when the server sent none. Not parcelized: ProductDataV2
 * is not Parcelable, so only the BaseModel part would travel in a Parcel.
 */
@Keep
open class ProductModel(
    val data: List<ProductDataV2>? = null
) : BaseModel()

/*
 * Parcelable response model pairing a type number with optional raw data text.
 */
package com.ralbenex.accountaervice.moudle

import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
open class StringDataModel(
    var type: Int,
    var dataStr: String? = null
): BaseModel(){
}

/*
 * Server answer for one paid function: BaseModel's fields plus its FunctionData.
 */
package com.ralbenex.accountaervice.moudle

import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
open class FunctionModel(
    val data: FunctionData? = null
) : BaseModel()

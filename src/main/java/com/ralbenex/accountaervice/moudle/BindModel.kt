package com.ralbenex.accountaervice.moudle

import androidx.annotation.Keep

/** The server's answer to the bind-info request: code and msg, with the binding as data. */
@Keep
open class BindModel(
    val data: BindData? = null
) : BaseModel()

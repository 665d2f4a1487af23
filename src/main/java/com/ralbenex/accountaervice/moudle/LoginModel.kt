package com.ralbenex.accountaervice.moudle

import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/**
 * Login response; data is null when the server sends none.
 */
@Keep
@Parcelize
open class LoginModel(
    val data: LoginData? = null
) : BaseModel()

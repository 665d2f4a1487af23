package com.ralbenex.accountaervice.moudle

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/**
 * The account a login answers with: the session token and the user's public fields.
 */
@Keep
@Parcelize
data class LoginData(
    val token: String? = null,
    val userId: String? = null,
    val userNo: String? = null,
    val userName: String? = null,
    val userAvatar: String? = null
) : Parcelable

/*
 * Parcelable user profile with an id, a number, a name and an optional avatar value.
 */
package com.ralbenex.accountaervice.moudle

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class UserInfoData(
    val userId: String,
    val userNo: String,
    val userName: String,
    val userAvatar: String? = null
) : Parcelable

/*
 * StringDataModel fixed at type 1 that also carries an optional UserInfoData.
 */
package com.ralbenex.accountaervice.moudle

import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
open class UserInfoModel(
    val data: UserInfoData? = null
) : StringDataModel(1)

/*
 * Response wrapper whose optional member status data is null by default.
 */
package com.ralbenex.accountaervice.moudle

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
open class MemberModel(
    val data: MemberData? = null
) : StringDataModel(2)

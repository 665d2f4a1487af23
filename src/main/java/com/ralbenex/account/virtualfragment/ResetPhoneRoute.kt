package com.ralbenex.account.virtualfragment

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

//修改手机号
@Serializable
@Keep
@Parcelize
data class ResetPhoneRoute(
    val isEdit: Boolean,
    override val routeType: Int = 20
) : VirtualFragmentRoute, Parcelable

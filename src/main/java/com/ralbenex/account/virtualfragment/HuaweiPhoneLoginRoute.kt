/*
 * Describes the Huawei phone-number login route as a serializable, parcelable value with no pop
 * type and a route type defaulting to 27.
 */
package com.ralbenex.account.virtualfragment

import android.os.Parcelable
import androidx.annotation.Keep
import androidx.compose.runtime.Stable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * 华为手机号登录
 */
@Serializable
@Keep
@Parcelize
data class HuaweiPhoneLoginRoute(
                            override val routeType: Int= 27,):VirtualFragmentRoute,Parcelable{
    @Stable
    override fun clazzContentKey(): Any = super<VirtualFragmentRoute>.clazzContentKey()
}

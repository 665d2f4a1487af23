/*
 * Describes the Huawei login route as a serializable, parcelable value with a pop type (default 0)
 * and a route type (default 26).
 */
package com.ralbenex.account.virtualfragment

import android.os.Parcelable
import androidx.annotation.Keep
import androidx.compose.runtime.Stable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * 华为登录
 */
@Serializable
@Keep
@Parcelize
data class HuaweiLoginRoute(override val popType:Int=0,
                            override val routeType: Int= 26,):PopLoginRoute,Parcelable{
    @Stable
    override fun clazzContentKey(): Any = super<PopLoginRoute>.clazzContentKey()
}

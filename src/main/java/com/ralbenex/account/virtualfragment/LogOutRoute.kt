/*
 * Describes the logout route as a serializable, parcelable value whose only field is a route type
 * defaulting to 12.
 */
package com.ralbenex.account.virtualfragment

import android.os.Parcelable
import androidx.annotation.Keep
import androidx.compose.runtime.Stable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * 登出
 */
@Serializable
@Keep
@Parcelize
data class LogOutRoute( override val routeType: Int=12,):VirtualFragmentRoute,Parcelable{
    /**
     * Takes its content key from the VirtualFragmentRoute default implementation, which is marked
     * stable for Compose.
     */
    @Stable
    override fun clazzContentKey(): Any = super<VirtualFragmentRoute>.clazzContentKey()
}

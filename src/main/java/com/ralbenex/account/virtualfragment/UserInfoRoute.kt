/*
 * A route value holding only its routeType, which defaults to 18, and made both serializable and
 * parcelable.
 */
package com.ralbenex.account.virtualfragment

import android.os.Parcelable
import androidx.annotation.Keep
import androidx.compose.runtime.Stable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Keep
@Parcelize
data class UserInfoRoute(override val routeType: Int = 18) : VirtualFragmentRoute, Parcelable {

    @Stable
    override fun clazzContentKey(): Any = super.clazzContentKey()
}

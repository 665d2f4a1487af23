/*
 * A route value whose routeType defaults to 2, which is both kotlinx-serializable and
 * Android-parcelable.
 */
package com.ralbenex.account.virtualfragment

import android.os.Parcelable
import androidx.annotation.Keep
import androidx.compose.runtime.Stable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * As a data class, two instances with the same routeType compare equal and share a hash code.
 */
@Keep
@Serializable
@Parcelize
data class CustomerServiceRoute(
    override val routeType: Int = 2
) : VirtualFragmentRoute, Parcelable {
    @Stable
    override fun clazzContentKey(): Any = super.clazzContentKey()
}

/*
 * The About Us route carries only a routeType, which defaults to 16. It is Parcelable and
 * serializable, and clazzContentKey simply returns the VirtualFragmentRoute default.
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
data class AboutUsRoute(override val routeType: Int = 16) : Parcelable, VirtualFragmentRoute {
    @Stable
    override fun clazzContentKey(): Any {
        return super.clazzContentKey()
    }
}

/*
 * A route value whose routeType defaults to 6, serializable with kotlinx.serialization and
 * parcelable through Android's Parcelize plugin.
 */
package com.ralbenex.account.virtualfragment

import android.os.Parcelable
import androidx.annotation.Keep
import androidx.compose.runtime.Stable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Keep
@Serializable
@Parcelize
data class CloudStorageRoute(
    override val routeType: Int = 6
) : VirtualFragmentRoute, Parcelable {
    @Stable
    override fun clazzContentKey(): Any = super.clazzContentKey()
}

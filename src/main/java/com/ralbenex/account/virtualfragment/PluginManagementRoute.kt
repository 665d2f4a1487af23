/*
 * Route value whose only field is a route type defaulting to 4; it can be written through both
 * kotlinx serialization and Android parcels.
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
data class PluginManagementRoute(override val routeType:Int = 4) : VirtualFragmentRoute,
    Parcelable {
    @Stable
    override fun clazzContentKey(): Any {
        // Returns the inherited default content key as is.
        return super.clazzContentKey()
    }
}

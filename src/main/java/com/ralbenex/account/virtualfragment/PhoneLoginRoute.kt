/*
 * Immutable route value holding an optional phone number and a route type that defaults to 17, and
 * which can be written through both kotlinx serialization and Android parcels.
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
data class PhoneLoginRoute(val phoneNumber:String?=null, override val routeType:Int = 17) : VirtualFragmentRoute,
    Parcelable {
    @Stable
    override fun clazzContentKey(): Any {
        // Keeps the interface's default content key unchanged.
        return super.clazzContentKey()
    }
}

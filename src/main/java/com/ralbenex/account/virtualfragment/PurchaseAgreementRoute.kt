/*
 * Route value carrying just a route type that defaults to 14, and which can be written through
 * both kotlinx serialization and Android parcels.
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
data class PurchaseAgreementRoute(override val routeType:Int = 14) : VirtualFragmentRoute,
    Parcelable {
    @Stable
    override fun clazzContentKey(): Any {
        return super.clazzContentKey()
    }
}

/*
 * A route value holding an email string and a routeType that defaults to 11, made both
 * serializable and parcelable.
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
data class VerifyPasswordRoute(val email: String, override val routeType: Int = 11) : VirtualFragmentRoute,
    Parcelable {
    @Stable
    override fun clazzContentKey(): Any {
        return super.clazzContentKey()
    }
}

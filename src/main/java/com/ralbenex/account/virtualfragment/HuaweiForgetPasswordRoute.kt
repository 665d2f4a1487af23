/*
 * Route with an optional phone number that defaults to null, serializable and parcelable;
 * routeType defaults to 28.
 */
package com.ralbenex.account.virtualfragment

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Keep
@Parcelize
data class HuaweiForgetPasswordRoute(val phoneNumber: String? = null, override val routeType: Int = 28) :
    VirtualFragmentRoute, Parcelable

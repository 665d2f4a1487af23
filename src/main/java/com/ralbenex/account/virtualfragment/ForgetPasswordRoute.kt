/*
 * Declares a route that may carry a phone number, which is null when omitted; routeType defaults
 * to 9.
 */
package com.ralbenex.account.virtualfragment

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Keep
@Serializable
data class ForgetPasswordRoute(
    val phoneNumber: String? = null,
    override val routeType: Int = 9
) : VirtualFragmentRoute, Parcelable

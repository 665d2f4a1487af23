/*
 * Declares a route holding a required report flag; routeType defaults to 3, and Parcelize and
 * Serializable generate both encodings from the constructor.
 */
package com.ralbenex.account.virtualfragment

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Keep
@Serializable
data class FeedbackRoute(val report: Boolean, override val routeType: Int = 3) : VirtualFragmentRoute, Parcelable

/*
 * Declares a route that carries no data besides its routeType, which defaults to 21; it can be
 * parcelled or serialized.
 */
package com.ralbenex.account.virtualfragment

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Keep
@Serializable
data class EditPasswordRoute(override val routeType: Int = 21) : VirtualFragmentRoute, Parcelable

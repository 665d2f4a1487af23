/*
 * Route value whose only field is routeType, defaulting to 7.
 */
package com.ralbenex.account.virtualfragment

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Keep
@Parcelize
@Serializable
data class LoginRoute(override val routeType : Int = 7
): Parcelable, VirtualFragmentRoute

/*
 * Parcelable, serializable route value whose only field is routeType.
 */
package com.ralbenex.account.virtualfragment

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * Decoding input without routeType falls back to the default 13.
 */
@Keep
@Parcelize
@Serializable
data class PermissionManagementRoute(override val routeType : Int = 13
): Parcelable, VirtualFragmentRoute

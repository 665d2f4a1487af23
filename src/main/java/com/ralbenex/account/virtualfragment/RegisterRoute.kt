/*
 * A register route that can be serialized and parcelled, and is identified by route type 8.
 */
package com.ralbenex.account.virtualfragment

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * Callers can pass a route type other than the default 8.
 */
@Serializable
@Keep
@Parcelize
data class RegisterRoute(
    override val routeType: Int = 8
) : VirtualFragmentRoute, Parcelable

/*
 * Defines a serializable, parcelable virtual-fragment route that carries an integer type, with
 * routeType defaulting to 1.
 */
package com.ralbenex.account.virtualfragment

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Keep
@Parcelize
data class AgreementRoute(
    val type:Int,
    override val routeType: Int = 1
) : VirtualFragmentRoute, Parcelable

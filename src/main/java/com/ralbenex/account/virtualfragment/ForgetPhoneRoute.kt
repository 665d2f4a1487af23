/*
 * Route holding a phone number, encodable with kotlinx.serialization and writable to a Parcel;
 * routeType defaults to 22.
 */
package com.ralbenex.account.virtualfragment

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Keep
@Parcelize
data class ForgetPhoneRoute(val phoneNumber: String, override val routeType: Int = 22) :
    VirtualFragmentRoute,
    Parcelable

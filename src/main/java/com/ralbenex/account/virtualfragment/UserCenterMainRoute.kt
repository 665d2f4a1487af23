package com.ralbenex.account.virtualfragment

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * UserCenterMain Route
 */
@Serializable
@Keep
@Parcelize
data class UserCenterMainRoute(
    override val routeType: Int = 0
) : VirtualFragmentRoute, Parcelable

/*
 * Route value holding pop and route type codes, both parcelable and serializable.
 */
package com.ralbenex.account.virtualfragment

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * No-arg construction gives popType 0 and routeType 19.
 */
@Keep
@Parcelize
@Serializable
data class LoginRegisterRoute(override val popType: Int = 0,
                              override val routeType : Int = 19
): Parcelable, PopLoginRoute

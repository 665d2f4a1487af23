/*
 * Holds optional credentials and profile fields for a phone-binding route, convertible to and from
 * BindPhoneRequest; routeType defaults to 23.
 */
package com.ralbenex.account.virtualfragment

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import unnamed.BindPhoneRequest

@Serializable
@Keep
@Parcelize
data class BindPhoneRoute(
    val authName: String? = null,
    val openId: String? = null,
    val accessToken: String? = null,
    val userName: String? = null,
    val userAvatar: String? = null,
    override val routeType: Int = 23,
) : VirtualFragmentRoute, Parcelable{

    /**
     * Copies the five fields from a BindPhoneRequest, and routeType keeps its default of 23.
     */
    constructor(po:BindPhoneRequest):this(
        authName = po.authName,
        openId = po.openId,
        accessToken = po.accessToken,
        userName = po.userName,
        userAvatar = po.userAvatar
    )

    /**
     * Passes the fields by position, so this order must match the parameter order of
     * BindPhoneRequest's constructor.
     */
    fun asBindPhoneRequest() = BindPhoneRequest(
        authName,
        openId,
        accessToken,
        userName,
        userAvatar
    )
}

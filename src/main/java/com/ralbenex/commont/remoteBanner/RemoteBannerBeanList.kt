/*
 * Wraps a list of RemoteBannerBean items in a Parcelable that @Parcelize implements.
 */
package com.ralbenex.commont.remoteBanner

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class RemoteBannerBeanList(

    val data: List<RemoteBannerBean>

) : Parcelable

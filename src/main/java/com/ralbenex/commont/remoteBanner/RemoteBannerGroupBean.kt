/*
 * Models a response carrying code, msg and banner lists keyed by string.
 */
package com.ralbenex.commont.remoteBanner

import androidx.annotation.Keep

@Keep
data class RemoteBannerGroupBean(
    val code : String,
    val msg : String,
    val data : HashMap<String, List<RemoteBannerBean>>
)

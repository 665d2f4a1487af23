/*
 * Same envelope as CloudConfiguration, but its payload maps keys to RemoteConfigItem.
 */
package com.ralbenex.telsatec.configuration

import androidx.annotation.Keep

@Keep
data class CloudConfiguration2(
    var code: Int = -1,
    var msg: String? = null,
    var data: Map<String, RemoteConfigItem>? = null
)

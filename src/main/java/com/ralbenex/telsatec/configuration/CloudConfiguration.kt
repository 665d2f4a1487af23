/*
 * Holds one response envelope: status code, message and a CloudConfigurationData payload.
 */
package com.ralbenex.telsatec.configuration

import androidx.annotation.Keep

@Keep
data class CloudConfiguration(
    var code: Int = -1,
    var msg: String? = null,
    var data: CloudConfigurationData? = null
)

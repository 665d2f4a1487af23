/*
 * Payload of the first envelope: two optional maps from string keys to MemberDiscount.
 */
package com.ralbenex.telsatec.configuration

import androidx.annotation.Keep

@Keep
data class CloudConfigurationData(
    var other: HashMap<String, MemberDiscount>? = null,
    var memberDiscount: HashMap<String, MemberDiscount>? = null
)

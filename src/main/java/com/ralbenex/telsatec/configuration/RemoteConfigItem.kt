/*
 * Holds one remote value in nullable typed slots; each getter returns the caller's default when
 * its slot is null.
 */
package com.ralbenex.telsatec.configuration

import androidx.annotation.Keep

@Keep
data class RemoteConfigItem @JvmOverloads constructor(
    var intValue: Int? = null,
    var stringValue: String? = null,
    var boolValue: Boolean? = null,
) {
    fun getBoolValue(default: Boolean): Boolean = boolValue ?: default
    fun getIntValue(default: Int): Int = intValue ?: default
    fun getStringValue(default: String) = stringValue ?: default
}

/*
 * Holds one named config value in nullable int, string and boolean slots; the default-taking
 * getters fall back when that slot is null, while the OrNull properties return the slot unchanged.
 */
package com.ralbenex.commont.config

import androidx.annotation.Keep

@Keep
data class ConfigItem @JvmOverloads constructor(
    val name: String = "",
    val intValue: Int? = null,
    val stringValue: String? = null,
    val boolValue: Boolean? = null,
    val description: String? = null,
    val constraint: Constraint? = null
) {

    fun getBoolValue(default: Boolean): Boolean = boolValue ?: default

    fun getIntValue(default: Int): Int = intValue ?: default

    fun getStringValue(default: String): String = stringValue ?: default

    val intValueOrNull: Int?
        get() = intValue

    val stringValueOrNull: String?
        get() = stringValue

    val boolValueOrNull: Boolean?
        get() = boolValue

    /**
     * Optional version bounds for the item; either end may be null.
     */
    @Keep
    data class Constraint @JvmOverloads constructor(
        val minVersion: Int? = null,
        val maxVersion: Int? = null
    )
}

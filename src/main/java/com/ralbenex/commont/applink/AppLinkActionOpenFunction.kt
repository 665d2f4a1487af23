/*
 * Parcelable app-link action that names a function to open, with string parameters that default to
 * an empty map.
 */
package com.ralbenex.commont.applink

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class AppLinkActionOpenFunction(
    val functionName: String,
    val params:Map<String, String> = emptyMap()
):AppLinkAction()

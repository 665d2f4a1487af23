/*
 * The open flag gates both derived values, which fall back to an empty string and zero when
 * closed.
 */
package com.ralbenex.telsatec.configuration

import androidx.annotation.Keep
import com.google.gson.JsonObject
import unnamed.GsonHolder

@Keep
data class MemberDiscount @JvmOverloads constructor(
    var configText: List<Int>? = null,
    var configUrl: JsonObject? = null,
    var switchingScheme: SwitchingScheme? = null,
    var open: Boolean = false
) {
    fun getConfigUrl(): String =
        if (open) configUrl?.let { GsonHolder.toJson(it) } ?: "" else ""

    /**
     * Takes the first configText entry: [3, 5] gives 3, and a null or empty list gives 0.
     */
    val count: Int
        get() = if (!open) 0 else configText?.firstOrNull()?: 0

}

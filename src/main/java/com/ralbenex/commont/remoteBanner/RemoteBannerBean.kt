/*
 * Holds one remote banner's names, image and click links as a parcelable value, with display texts
 * derived from them. Every field defaults to an empty string, so a bean built with no arguments
 * gets the name "unknown".
 */
package com.ralbenex.commont.remoteBanner

import android.os.Parcelable
import androidx.annotation.Keep
import com.ralbenex.commont.R
import kotlinx.parcelize.Parcelize
import unnamed.AppFeatures
import unnamed.StringResolver2

@Parcelize
@Keep
data class RemoteBannerBean @JvmOverloads constructor(
    val nameEN: String = "",
    val nameCH: String = "",
    val imgName: String = "",
    val imgUrl: String = "",
    val imgClickUrl: String = "",
    val funcType: String = "",
) : Parcelable {

    /**
     * Uses nameCH when AppFeatures.isQqCached(), otherwise nameEN. A blank or failing name becomes
     * "unknown".
     */
    val name: String
        get() = runCatching {
            val name = if (AppFeatures.isQqCached()) nameCH else nameEN
            if (name.isBlank()) throw Exception("name is blank")
            name
        }.getOrDefault("unknown")

    val tipStr: String?
        get() = runCatching {
            StringResolver2.getString(R.string.banner_new_function_tip, name)
        }.getOrNull()
}

/*
 * Holds one item's image pair and VIP flag, read from a JSONObject, plus bitmaps and a download
 * flag that the JSON never sets. isEmpty reports true when either image string is empty.
 */
package com.ralbenex.body.source.bean

import android.graphics.Bitmap
import androidx.annotation.Keep
import org.json.JSONObject

@Keep
data class DataBean(
    var apply_image: String = "",
    var preview_image: String = "",
    var isvip: Int = 0,
) {
    /**
     * Only keys that are present and non-null overwrite the defaults, so a missing or null "isvip"
     * leaves it 0 and missing image keys leave empty strings.
     */
    constructor(jsonObject: JSONObject) : this() {
        if (!jsonObject.isNull("apply_image")) {
            this.apply_image = jsonObject.getString("apply_image")
        }

        if (!jsonObject.isNull("preview_image")) {
            this.preview_image = jsonObject.getString("preview_image")
        }

        if (!jsonObject.isNull("isvip")) {
            this.isvip = jsonObject.getInt("isvip")
        }
    }
    var applyBitmap: Bitmap? = null
    var previewBitmap: Bitmap? = null
    var isDowning = false

    fun isEmpty(): Boolean = apply_image.isEmpty() || preview_image.isEmpty()

    fun isNotEmpty() = !isEmpty()

    /**
     * Returns an empty string when apply_image is empty, has no slash, or its only slash is at
     * index 0.
     */
    fun getName(): String = if (apply_image.isEmpty()) {
        ""
    } else {
        val index = apply_image.lastIndexOf("/")
        if (index > 0) {
            apply_image.subSequence(index, apply_image.lastIndex).toString()
        } else {
            ""
        }
    }


}

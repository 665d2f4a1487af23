/*
 * The response of an image fix call, holding a code, a message, a time and the status and image
 * URL in data.
 */
package com.ralbenex.commont.net.api.bean

import androidx.annotation.Keep

@Keep
data class ImageFixResult(
    var code: Int = 0,
    var data: Data? = null,
    var msg: String? = null,
    var time: Long = 0
) {

    @Keep
    data class Data(
        var status: String? = null,
        var imageUrl: String? = null
    )
}

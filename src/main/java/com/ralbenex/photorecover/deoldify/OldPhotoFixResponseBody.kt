/*
 * Response of the photo-fix call; OldPhotoFixer downloads the result from the first entry's url.
 */
package com.ralbenex.photorecover.deoldify

import androidx.annotation.Keep

@Keep
data class OldPhotoFixResponseBody(
    val code: String,
    val message: String,
    val imgs: List<Data>
) {
    @Keep
    data class Data(
        val code: String,
        val url: String
    )
}

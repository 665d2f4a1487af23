/*
 * Request body that OldPhotoFixer sends: uploaded image URLs plus a region.
 */
package com.ralbenex.photorecover.deoldify

import androidx.annotation.Keep

@Keep
data class OldPhotoFixRequestBody(
    val region: String = "foreign",
    val imgs: List<String>
)

/*
 * Pairs a key and its slim parameters with the resulting bitmap.
 */
package unnamed

import android.graphics.Bitmap

data class SlimResponse(
    val key: String,
    val parameters: List<SlimExecuteParameter>,
    val bitmap: Bitmap
)

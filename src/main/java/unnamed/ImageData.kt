/*
 * Mutable holder pairing x and y float lists with a label, an optional bitmap and a size.
 */
package unnamed

import android.graphics.Bitmap

class ImageData(
    var xValues: MutableList<Float>,
    var yValues: MutableList<Float>,
    var label: String,
    var bitmap: Bitmap? = null,
    var enabled: Boolean = false,
    var flag: Boolean = false,
    var size: Int
)

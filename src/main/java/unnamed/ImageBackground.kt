package unnamed

import com.ralbenex.commont.source.ImageSource

/**
 * Background content taken from a picked image.
 */
data class ImageBackground(
    val source: ImageSource
) : StabilityBase2()

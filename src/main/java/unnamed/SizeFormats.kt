package unnamed

import android.content.Context

/** The device-specific export sizes offered for an image, as "WxH" strings. */
object SizeFormats {
    /**
     * An image of [width] x [height] fitted to this device's screen: once at the screen's width and
     * once at its height, keeping the image's ratio. Null for an empty image.
     */
    fun getSizeStrings(context: Context, width: Int, height: Int): List<String>? {
        if (width <= 0 || height <= 0) return null
        val metrics = context.resources.displayMetrics
        val screenWidth = minOf(metrics.widthPixels, metrics.heightPixels)
        val screenHeight = maxOf(metrics.widthPixels, metrics.heightPixels)
        val byWidth = "${screenWidth}x${(height.toLong() * screenWidth / width).coerceAtLeast(1)}"
        val byHeight = "${(width.toLong() * screenHeight / height).coerceAtLeast(1)}x$screenHeight"
        return listOf(byWidth, byHeight).distinct()
    }
}

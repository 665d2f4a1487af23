package unnamed

/**
 * The export parameters that the parameter handlers fill in turn: format, size, quality and
 * watermark. The defaults match each handler's first option: JPEG, the normal size (zero, i.e.
 * not yet known), normal quality 60, watermark kept.
 */
data class ContentScope(
    val format: String = "jpeg",
    val width: Int = 0,
    val height: Int = 0,
    val quality: Int = 60,
    val removeWatermark: Boolean = false,
    val isCustom: Boolean = false,
    val isMinimal: Boolean = false,
)

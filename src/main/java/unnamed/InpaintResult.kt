package unnamed

/**
 * The pyramid InpaintProcessor builds, finest level first in the lists; level 0 here is the
 * coarsest, and the synthesis walks up from it. A finished level seeds the marked area of the next
 * (finer) level with its own result, doubled in size.
 */
class InpaintResult(
    private val images: List<PixelBuffer>,
    private val regions: List<PointRuns>,
    private val mappings: List<RangeMapping>,
) {
    val levelCount: Byte
        get() = images.size.toByte()

    private fun at(level: Byte) = images.size - 1 - level

    fun getImage(level: Byte): PixelBuffer = images[at(level)]

    fun getRegion(level: Byte): PointRuns = regions[at(level)]

    fun getRangeMapping(level: Byte): RangeMapping = mappings[at(level)]

    fun completeLevel(level: Byte, hasNext: Boolean) {
        if (!hasNext) return
        val next = (level + 1).toByte()
        val target = getImage(next)
        val upscaled = getImage(level).copy().doubleSize()
        val region = getRegion(next)
        ImageOps.copyRegion(target, region, upscaled, region)
    }
}
